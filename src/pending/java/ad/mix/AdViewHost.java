package ad.mix;

import android.content.Context;
import android.view.View;

import com.solnevik.webview.WebComponent;

import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Services an ad view calls on its host. requestPermission accepts null permission and script
 * names, but extra must not be null.
 */
public interface AdViewHost {

    int getStatus();

    void showToast(String message);

    String getParam(String name);

    void callScript(String intent, String key, String[] param);

    String getUserAgent();

    void setVisible(boolean visible);

    void requestPermission(@Nullable String ps, @Nullable String targetScript, @NotNull Function1<Integer, String> extra);

    void bindAd(NativeAdData ad, View view);

    WebComponent createComponent(Context context);
}
