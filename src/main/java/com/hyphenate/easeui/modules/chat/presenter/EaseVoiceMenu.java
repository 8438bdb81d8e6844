/*
 * A press-to-speak widget that inflates its own layout and routes every touch on its microphone
 * icon through one handler. On API 23 and above, the handler passes the touch to the
 * EaseChatPrimaryMenuListener only once both storage-write and audio-record permissions are
 * granted. Otherwise it asks the hosting Activity for them. Below API 23 it always passes the
 * touch on. Whatever the permission state, the same handler then rewrites the status label for the
 * current gesture phase.
 */
package com.hyphenate.easeui.modules.chat.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.modules.chat.interfaces.EaseChatPrimaryMenuListener;
import com.hyphenate.easeui.modules.chat.interfaces.voice.IVoiceMenu;
import com.hyphenate.util.DensityUtil;

public class EaseVoiceMenu extends LinearLayout implements IVoiceMenu{

    private ImageView ivVoice;
    private TextView tvStatus;

    //权限列表
    private String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};
    /**
     * Request code handed to requestPermissions, so the result comes back to the hosting
     * Activity's onRequestPermissionsResult with this value.
     */
    private int PERMISSION_CODE=0X000F;

    /**
     * Stays null until setEaseChatPrimaryMenuListener is called, and touches are not forwarded
     * until then.
     */
    private EaseChatPrimaryMenuListener listener;

    public EaseVoiceMenu(Context context) {
        this(context,null);
    }

    public EaseVoiceMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public EaseVoiceMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_voice,this);
        ivVoice=findViewById(R.id.iv_start_voice);
        tvStatus=findViewById(R.id.tv_voice_status);

        // The touch listener's return value comes straight from handleVoiceTouch, which decides
        // whether the icon keeps receiving the gesture.
        ivVoice.setOnTouchListener((v, event) -> handleVoiceTouch(context,v, event));
    }

    @Override
    public void setEaseChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.listener=listener;
    }

    private boolean handleVoiceTouch(Context context,View v, MotionEvent event) {
        if(Build.VERSION.SDK_INT>=23) {
            if (getContext().checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED &&
                    getContext().checkSelfPermission(permissions[1]) == PackageManager.PERMISSION_GRANTED) {
                //说明都申请到了权限---正常处理点击事件
                if (listener != null) {
                    listener.onPressToSpeakBtnTouch(v, event);
                }
            } else {
                //没有申请到权限----申请权限
                if(context instanceof Activity){//确保是Activity
                    Activity activity=(Activity)context;
                    activity.requestPermissions(permissions,PERMISSION_CODE);
                }
            }
        }else{
            if (listener != null) {
                listener.onPressToSpeakBtnTouch(v, event);
            }
        }

        // The label updates even when permission was missing and the touch was not forwarded.
        switch (event.getAction()) {
            // Returning true on ACTION_DOWN lets the icon keep receiving the MOVE and UP events of
            // the same gesture.
            case MotionEvent.ACTION_DOWN:
                tvStatus.setText("松手发送");
                break;
            default:
                if(event.getAction()==MotionEvent.ACTION_UP){//松开手指
                    tvStatus.setText("按住说话");
                }else if(event.getAction()==MotionEvent.ACTION_MOVE){
                    tvStatus.setText("松手发送");
                    // getY is relative to the icon's top, so a finger dragged above 10dp into the
                    // icon (or off its top, giving a negative value) switches the label to the
                    // release-to-cancel prompt.
                    if(event.getY()<DensityUtil.dip2px(getContext(),10)){
                        //如果滑动到了最上面，离开屏幕就是取消发送
                        tvStatus.setText("松手取消发送");
                    }
                }else{
                    // Actions other than DOWN, UP and MOVE, such as ACTION_CANCEL, return false
                    // and leave the label unchanged.
                    return false;
                }
                return true;
        }
        return true;
    }
}
