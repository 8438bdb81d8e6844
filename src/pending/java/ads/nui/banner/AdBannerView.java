/*
 * An abstract banner ad view that inflates a base layout with a close-page overlay, then lets a
 * subclass inflate its own content into a ViewStub whose tagged children bindViews looks up.
 * bindAd fills those children from a NativeAdData and hides the overlay, applyStyle recolors them,
 * and subclasses supply the image through bindAdImage. Three things call close(): the close
 * button, the overlay's close control, and a true value on changeObserver. It unregisters the
 * lifecycle binding, reports event 0 and cancels the overlay timer.
 */
package ads.nui.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.solnevik.nui.R;

import ad.mix.core.AdConfig;
import ad.mix.NativeAdData;
import ad.mix.nui.AdManager;

import ads.nui.model.AdStyle;

import java.util.Locale;

public abstract class AdBannerView extends AdBaseView implements View.OnClickListener {
    public ViewGroup rootView;
    public View contentView;
    private View closePage;
    /**
     * scheduleAutoHide posts hideRunnable on this handler after 5000 ms and cancelAutoHide removes
     * it, and the runnable fades the close page out.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (closePage != null) {
                animateClosePage(View.GONE, true);
            }
        }
    };

    public ImageView adImageView;
    public ImageView closeView;
    public TextView titleView;
    public TextView descView;
    public ImageView platformIcon;
    public ImageView adFlagView;
    public TextView visitorView;
    public ViewStub contentStub;

    public AdBannerView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.nui_render_base, this, true);
        contentStub=findViewById(R.id.money_content_view);
        rootView=findViewById(R.id.root);
        closePage = findViewById(R.id.close_page);
        // The overlay starts fully transparent and stays unseen until animateClosePage raises its
        // alpha.
        closePage.setAlpha(0);
        TextView text = findViewById(R.id.close_page_text);
        text.setText(AdManager.getCloseText());
        findViewById(R.id.close_real).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        findViewById(R.id.open_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration happens before openVip. bindLifecycle casts the context to
                // LifecycleOwner, so a context of another kind only prints a stack trace.
                bindLifecycle();
                AdManager.openVip(getContext(),false);
            }
        });
    }

    public String getStyleString() {
        if (params == null) return null;
        return params.isSmallCard() ? "小卡" : "大卡";
    }

    @Override
    public void bindAd(NativeAdData adData) {

        // The content view is handed to the ad data first, then the close page is set to GONE
        // without animation so the overlay starts hidden for the new ad.
        adData.setRenderView(contentView);
        animateClosePage(View.GONE, false);

        if (titleView != null) {
            titleView.setText(adData.getTitle());
        }
        if (descView != null) {
            descView.setText(adData.getDesc());
        }
        if (platformIcon != null) {
            platformIcon.setImageDrawable(adData.getPlatformIcon(getResources(), getIconDirection()));
        }

        if (closeView != null) {
            // The close button shows only when the ad type is not 1 and AdConfig allows closing.
            // INVISIBLE keeps its layout space, and the click listener is attached only when the
            // button ends up visible.
            boolean showClose = adData.getAdType() != 1 && AdConfig.isCloseEnabled();
            closeView.setVisibility(showClose ? VISIBLE : INVISIBLE);
            if (closeView.getVisibility() == VISIBLE) {
                closeView.setOnClickListener(this);
            }
        }

        if (adFlagView != null) {
            adFlagView.setVisibility(adData.getAdType() == 1 ? INVISIBLE : VISIBLE);
        }

        if (visitorView != null && adData != null) {
          setVisitorText(adData,visitorView);
        }

        if(adImageView!=null){
            // Any error from the subclass's image binding is swallowed, so the text fields bound
            // above stay set.
            try {
                bindAdImage(adData,adImageView);
            } catch (Throwable ignored) {

            }
        }
    }

    /**
     * Must run before bindAd or applyStyle, since those only touch the children found here. A
     * ViewStub inflates only once, so a second call fails.
     */
    public void inflateContent(int contentRes){
        contentStub.setLayoutResource(contentRes);
        contentView=contentStub.inflate();
        bindViews(contentView);
    }

    public void bindViews(View parentView){
        // Children are found by tag strings, so a content layout only needs matching tags. A
        // missing tag leaves the field null, and the null checks in bindAd and applyStyle then
        // skip that field. Only the image is looked up by id.
        titleView = parentView.findViewWithTag("title");
        descView = parentView.findViewWithTag("desc");
        platformIcon = parentView.findViewWithTag("platform");
        adFlagView = parentView.findViewWithTag("adflag");
        closeView = parentView.findViewWithTag("adclose");
        visitorView= parentView.findViewWithTag("visitor");
        adImageView = parentView.findViewById(R.id.nui_ad_image);
    }

    @Override
    public void onClick(View v) {
        if (adData == null) return;
        if (v == closeView) {
            close();
        }
    }

    @Override
    public AdBannerView applyStyle(AdStyle style) {
        // Each style field is applied only when it is non-zero. Color fields are treated as color
        // resource ids and resolved through getResources.
        if (closeView != null && style.iconRes != 0) {
            closeView.setImageResource(style.iconRes);
        }
        if (adFlagView != null && style.closeIconRes != 0) {
            adFlagView.setImageResource(style.closeIconRes);
        }
        if (descView != null && style.descColor != 0) {
            descView.setTextColor(getResources().getColor(style.descColor));
        }
        if (titleView != null && style.titleColor != 0) {
            titleView.setTextColor(getResources().getColor(style.titleColor));
        }
        if (visitorView != null && style.visitorColor != 0) {
            visitorView.setTextColor(getResources().getColor(style.visitorColor));
        }
        // The close and ad-flag icons are set again after their tint mode is switched to SRC_ATOP.
        if (closeView != null && style.iconRes != 0) {
            ImageViewCompat.setImageTintMode(closeView, PorterDuff.Mode.SRC_ATOP);
            closeView.setImageResource(style.iconRes);
        }

        if (adFlagView != null && style.closeIconRes != 0) {
            ImageViewCompat.setImageTintMode(adFlagView, PorterDuff.Mode.SRC_ATOP);
            adFlagView.setImageResource(style.closeIconRes);
        }

        if(rootView!=null && style.backgroundRes!=0){
            rootView.setBackgroundResource(style.backgroundRes);
        }

        return this;
    }

   public abstract void bindAdImage(NativeAdData adData,ImageView adImageView);

    // region 视图
    public void setVisitorText(NativeAdData ad, TextView visitorView){
        // Counts of 10000 or more are shown in units of ten thousand with one decimal, so 12345
        // gives 1.2 with that unit. A count of 9999 is printed as the whole number.
        int readNum = ad.getViewCount();
        if (readNum >= 10000) {
            visitorView.setText(String.format(Locale.CHINA, "%.1f万人浏览", (float) readNum / 10000));
        } else {
            visitorView.setText(String.format(Locale.CHINA, "%d人浏览", readNum));
        }
    }

    @Override
    public void hideClose() {
        if (closeView != null) closeView.setVisibility(INVISIBLE);
    }

    public void close() {
        if(adData==null){
            return;
        }
        // The view itself is neither removed nor hidden here. With no ad bound, nothing happens.
        unbindLifecycle();
        adData.reportEvent(0);
        cancelAutoHide();
    }

    /***
     * 取消消失定时任务
     */
    private void cancelAutoHide() {
        try {
            handler.removeCallbacks(hideRunnable);
        } catch (Throwable ignored) {

        }
    }

    /**
     * 5秒后隐藏关闭页
     */
    private void scheduleAutoHide() {
        try {
            handler.postDelayed(hideRunnable, 5000);
        } catch (Throwable ignored) {

        }
    }

    /***
     * 关闭页
     * @param newVisibility 目标可见性
     * @param animate 是否动画
     */
    private void animateClosePage(int newVisibility, boolean animate) {
        if (closePage == null) return;
        // The listener is cleared before cancel so that an earlier fade-out's cancel callback
        // cannot set GONE on a page that is now being shown.
        float alpha = newVisibility == VISIBLE ? 1 : 0;
        closePage.animate().setListener(null);
        closePage.animate().cancel();
        if (!animate) {
            closePage.setVisibility(newVisibility);
            closePage.setAlpha(alpha);
        } else {
            ViewPropertyAnimator animator = closePage.animate();
            animator.alpha(alpha).setDuration(300);
            // A fading-out page keeps its visibility for the 300 ms fade and becomes GONE only
            // when the fade ends or is cancelled. The listener then removes itself.
            if (newVisibility != VISIBLE) {
                animator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        closePage.setVisibility(newVisibility);
                        closePage.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        closePage.setVisibility(newVisibility);
                        closePage.animate().setListener(null);


                    }
                });
                animator.start();
            } else {
                animator.setListener(null);
                animator.start();
                // When showing, the page becomes visible at once while its alpha rises from its
                // current value to 1.
                closePage.setVisibility(newVisibility);
            }
        }
    }

    // endregion

    // region 生命周期管理

    /**
     * 绑定生命周期
     */
    private void bindLifecycle() {
        try {
            AdManager.register((LifecycleOwner) getContext(), this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 解除生命周期绑定
     */
    private void unbindLifecycle() {
        try {
            AdManager.unregister((LifecycleOwner) getContext(), this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public Observer<Boolean> changeObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean result) {
            // Only a non-null true closes the ad; false and null are ignored.
            if (result != null && result) {
                close();
            }
        }
    };

    //endregion

    public String getIconDirection() {
        return "";
    }


}
