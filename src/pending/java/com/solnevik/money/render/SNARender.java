/*
 * Ad view that bind fills from a NativeAdData and an AdViewData. bind styles the title and border,
 * starts the skip countdown, loads the background and button images with Glide, puts the ad's own
 * view or a fallback image into the border area, and registers itself with the ad data. onLayout
 * then places every child by hand from bounds that AdViewData.updateLayout computes for the
 * current size, so bind has to run before layout does anything. The alternate flag switches
 * between two arrangements: a click area on the button with the source tag inside the border, or a
 * click layer and skip button above a bottom strip.
 */
package com.solnevik.money.render;

import android.graphics.drawable.Drawable;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solnevik.money.widgets.RoundedImageView;
import com.solnevik.money.widgets.SNABorderFrameLayout;
import com.solnevik.money.widgets.SkipView;
import com.solnevik.nui.R;

import ads.nui.layout.AdViewUtils;
import sdk.ad.render.layout.LayoutBounds;
import sdk.ad.render.layout.AdViewData;
import ad.mix.AdManager;
import ad.mix.NativeAdData;
import sdk.ad.util.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

public class SNARender extends FrameLayout implements View.OnClickListener {
    /**
     * The caller's callback, run once when the skip button is first clicked.
     */
    private Runnable clickAction = null;
    private NativeAdData adListener;
    private final int cornerRadius;
    private SNABorderFrameLayout border;
    private ImageView adButton, sourceTag;
    private RoundedImageView backgroundView;
    private AdViewData adData;
    private TextView titleView;
    private View clickLayer;
    private View skipButton;


    public SNARender(@NonNull Context context) {
        this(context, null);
    }

    public SNARender(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 90dp in pixels; onLayout uses it as the height of the strip left clear at the bottom in
        // the non-alternate arrangement.
        cornerRadius = DensityUtils.dpToPx(getContext(), 90.0F);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.ad_sna, this);
        titleView = findViewById(R.id.title);
        border = findViewById(R.id.adview);
        backgroundView = findViewById(R.id.background);
        adButton = findViewById(R.id.adbtn);
        skipButton = findViewById(R.id.adskipbtn);
        clickLayer = findViewById(R.id.click_layer);
        sourceTag = findViewById(R.id.ad_source_tag);
        skipButton.setOnClickListener(this);
    }


    /**
     * Measures the view to exactly the bounds, copies that size into its layout params when it has
     * any, then places it there.
     */
    private void layoutExact(View wrapper, LayoutBounds bounds) {
        wrapper.measure(MeasureSpec.makeMeasureSpec(bounds.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bounds.getHeight(), MeasureSpec.EXACTLY));
        ViewGroup.LayoutParams params = wrapper.getLayoutParams();
        if (params != null) {
            params.width = bounds.getWidth();
            params.height = bounds.getHeight();
        }
        wrapper.layout(
                bounds.getLeft(), bounds.getTop(),
                bounds.getRight(), bounds.getBottom()
        );
    }

    /**
     * Width is fixed but height is left to the view, which is then centered on the bounds' center
     * with one extra pixel on each side. A center of (100, 50) and a measured 80x20 give (59, 39,
     * 141, 61).
     */
    private void layoutCentered(View titleWrapper, LayoutBounds titleBounds) {
        titleWrapper.measure(MeasureSpec.makeMeasureSpec(titleBounds.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleBounds.getHeight(), MeasureSpec.UNSPECIFIED));
        final int cx = titleBounds.getCenterX();
        final int cy = titleBounds.getCenterY();
        int tw = titleWrapper.getMeasuredWidth();
        int th = titleWrapper.getMeasuredHeight();
        titleWrapper.layout(cx - tw / 2 - 1, cy - th / 2 - 1,
                cx + tw / 2 + 1, cy + th / 2 + 1);
    }

    /**
     * Stores the callback and both data objects that onClick and onLayout read; returns true on
     * every path that completes.
     */
    public boolean bind(Activity activity, NativeAdData data, AdViewData viewData, boolean showSkip, long exposureDuration, final Runnable foreClick) {
        this.clickAction = foreClick;
        this.adListener = data;
        this.adData = viewData;
        border.setBorder(viewData.getCornerRadius(), viewData.borderColor);
        titleView.setTextColor(viewData.titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewData.getTitleTextSize());
        skipButton.setVisibility(showSkip ? VISIBLE : INVISIBLE);
        SkipView.startCountdown(skipButton, exposureDuration);
        if (viewData.rounded) {
            backgroundView.setCornerRadius(viewData.getCornerRadius());
        }

        // Both pictures load at their original size.
        RequestBuilder<Drawable> imgLoader = Glide.with(getContext()).load(adData.imageUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.IMMEDIATE).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).sizeMultiplier(1.0F);
        // The background skips both the memory and disk caches, so each bind loads it again.
        imgLoader.into(backgroundView);
        Glide.with(getContext()).load(viewData.getButtonImageUrl(data.getInteractionType())).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.HIGH).into(adButton);
        titleView.setText(data.getTitle(true));
        AdManager.bindSourceTag(getContext(), data, sourceTag, viewData.alternate ? "lt" : "lf");
        // This tag goes on the view itself, and the ad_click tag goes on whichever view is the
        // click target in the chosen arrangement.
        setTag("gdt_wrapper");
        if (viewData.alternate) {
            adButton.setTag("ad_click");
        } else {
            clickLayer.setTag("ad_click");
        }
        // The ad's own view, when it has one, is passed to AdViewUtils.replaceView with the border
        // and match-parent params; otherwise a center-cropped ImageView loading the ad's image is.
        if (data.hasAdView()) {
            ViewGroup.LayoutParams borderLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View contentRoot = data.getAdView(activity, null);
            AdViewUtils.replaceView(contentRoot, border, borderLp);
        } else {
            ImageView adImageView = new ImageView(activity);
            adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            AdViewUtils.replaceView(adImageView, border, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(getContext()).load(data.getImageUrl(false)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).into(adImageView);
        }
        data.registerView(this);
        if (viewData.alternate) {
            // In the alternate arrangement the source tag moves from this view into the border, at
            // top-left, inset by half the corner radius.
            removeViewInLayout(sourceTag);
            LayoutParams sourceTagLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            sourceTagLp.leftMargin = sourceTagLp.topMargin = (int) (viewData.getCornerRadius() / 2f);
            sourceTagLp.gravity = Gravity.LEFT | Gravity.TOP;
            border.addView(sourceTag, sourceTagLp);
        }
        setVisibility(VISIBLE);
        requestLayout();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == skipButton) {
            // Selecting the button makes the skip one-shot; with no callback set, a click does
            // nothing and leaves the button unselected.
            if (!view.isSelected() && null != clickAction) {
                view.setSelected(true);
                clickAction.run();
                if (adListener != null) {
                    adListener.reportSkip(0);
                }
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Does not call super, so children sit only where this method puts them, and nothing is
        // placed before bind.
        if (null == adData) return;
        adData.updateLayout(getWidth(), getHeight());
        backgroundView.setScaleType(ImageView.ScaleType.MATRIX);
        backgroundView.setImageMatrix(adData.imageMatrix);
        backgroundView.layout(0, 0, getWidth(), getHeight());
        layoutCentered(titleView, adData.titleBounds);
        layoutExact(border, adData.borderBounds);
        layoutExact(adButton, adData.buttonBounds);
        if (adData.alternate) {
            // The skip button is collapsed to zero size in this arrangement.
            skipButton.layout(0, 0, 0, 0);
            layoutExact(clickLayer, adData.buttonBounds);
        } else {
            // The source tag goes at bottom-left and the skip button at bottom-right, each resting
            // cornerRadius above the bottom edge and using its measured size.
            sourceTag.layout(0, getHeight() - cornerRadius - sourceTag.getMeasuredHeight(), sourceTag.getMeasuredWidth(), getHeight() - cornerRadius);
            skipButton.layout(getWidth() - skipButton.getMeasuredWidth(), getHeight() - cornerRadius - skipButton.getMeasuredHeight(), getWidth(), getHeight() - cornerRadius);
            if (clickLayer != null) {
                // The click layer covers everything above that strip.
                clickLayer.layout(0, 0, getWidth(), getHeight() - cornerRadius);
            }
        }
    }
}
