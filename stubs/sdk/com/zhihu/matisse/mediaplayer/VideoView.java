// Stand-in for the video view of the app's own image-picker fork (not published): Android's
// VideoView that plays a link, hides its thumbnail while playing and shows the play button again
// when the video ends, telling a listener of the start and the end.
package com.zhihu.matisse.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class VideoView extends android.widget.VideoView {

    /** Told when a video starts and when it ends. */
    public interface CompleteListener {
        void onStart();

        void onComplete();
    }

    private ImageView playButton;
    private ImageView thumbView;
    private CompleteListener listener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCompletionListener(mp -> {
            if (playButton != null) playButton.setVisibility(View.VISIBLE);
            if (listener != null) listener.onComplete();
        });
    }

    public void setPlayButton(ImageView button) {
        playButton = button;
    }

    public void setThumbView(ImageView thumb) {
        thumbView = thumb;
    }

    public void setCompleteListener(CompleteListener completeListener) {
        listener = completeListener;
    }

    /** Plays the video at url from its start. */
    public void playUrl(String url) {
        setVideoURI(Uri.parse(url));
        start();
        if (thumbView != null) thumbView.setVisibility(View.GONE);
        if (listener != null) listener.onStart();
    }

    /** Plays the video set (again). */
    public void play() {
        start();
    }

    /** Stops the video. */
    public void stop() {
        stopPlayback();
    }
}
