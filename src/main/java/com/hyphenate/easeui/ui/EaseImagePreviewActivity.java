/*
 * A full-screen pager that shows the image and video messages of one conversation, centred on the
 * message whose id arrives in the intent. onCreate reads the extras and opens the conversation,
 * then searches the local database twice from the anchor message's timestamp, once in each
 * direction. Each pass converts the results to Item objects, merges them into itemList and
 * rebuilds every page view and the adapter. The pager then jumps to the anchor's page. Image pages
 * zoom with PhotoView, and their zoom state locks or unlocks paging. DragCloseHelper sees every
 * touch first and closes the screen on a click.
 */
package com.hyphenate.easeui.ui;

import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.ui.base.EaseBaseActivity;
import com.hyphenate.easeui.utils.DragCloseHelper;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.HackyViewPager;
import com.hyphenate.util.UriUtils;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.mediaplayer.VideoView;

import com.blankj.utilcode.util.ScreenUtils;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.utils.PathUtils;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseImagePreviewActivity extends EaseBaseActivity {

    /**
     * Exposes setLocked, which updatePagerLock toggles so that page swipes do not fight
     * zoomed-image panning.
     */
    public HackyViewPager mPager;
    private ImageView mCloseBtn, mMoreBtn;
    private RelativeLayout ivPreviewCl;
    /**
     * One prebuilt root view per entry of itemList, in the same order, so a pager position indexes
     * both lists.
     */
    private List<View> list;
    /**
     * True while the pager is dragging or settling; read by the drag-close intercept check.
     */
    private boolean scrolling;
    private DragCloseHelper dragCloseHelper;
    /**
     * The Item built from the anchor message, used to pick the first page shown.
     */
    private Item curItem;
    /**
     * Delayed message posted by onCreate, cleared in onDestroy.
     */
    private final int HIDE_TOOLBAR = 101;
    private final int DELAY_TIME = 5000;
    private String username = "";
    private String msgId = "";
    private String lastUploadMsgId = "";
    private String lastDownloadMsgId = "";
    private EMConversation.EMConversationType conType;
    private EMConversation conversation;
    /**
     * Accumulates across both history passes, so each new batch is inserted at the front or
     * appended at the end and never replaces earlier ones.
     */
    private List<Item> itemList = new ArrayList<>();
    /**
     * Selects newest-first ordering instead of oldest-first; see loadMoreLocalHistoryMessages.
     */
    private boolean isFromHistory = false;
    public int lastSelectedPosition = 0;

    private void hideToolbar() {
        if (mMoreBtn.getVisibility() == View.VISIBLE) {
            mMoreBtn.setVisibility(View.GONE);
        }
        if (mCloseBtn.getVisibility() == View.VISIBLE) {
            mCloseBtn.setVisibility(View.GONE);
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the pending delayed message so it is not delivered after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initAdapter() {
        // Pages are not created lazily: instantiateItem attaches the stored view for that position
        // and returns the view itself as the key. That is why isViewFromObject is an identity
        // check and destroyItem only detaches the view.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(list.get(position));
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(list.get(position));
                return list.get(position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int l) {
            }

            @Override
            public void onPageSelected(int i) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // 0 is ViewPager.SCROLL_STATE_IDLE, so both dragging and settling count as
                // scrolling.
                scrolling = state != 0;
            }
        });

        // Shared-element mode is set and the container plus pager are registered as the views the
        // helper moves.
        dragCloseHelper = new DragCloseHelper(this);
        dragCloseHelper.setShareElementMode(true);
        dragCloseHelper.setDragCloseViews(ivPreviewCl, mPager);

        dragCloseHelper.setDragCloseListener(new DragCloseHelper.DragCloseListener() {

            @Override
            public void dragging(float percent) {

            }

            @Override
            public void dragCancel() {

            }

            @Override
            public void dragClose(boolean clickClose) {
                // Only a click-triggered close finishes the screen here, through onBackPressed.
                if (clickClose) {
                    onBackPressed();
                }
            }

            @Override
            public void dragStart() {

            }

            @Override
            public boolean intercept() {
                boolean isPhotoView = false;
                if (list.get(mPager.getCurrentItem()) instanceof PhotoView) {
                    PhotoView photoView = (PhotoView) list.get(mPager.getCurrentItem());
                    float cur = photoView.getScale();
                    isPhotoView = scrolling || cur < 0.99 || cur > 1.01;
                }
                return isPhotoView;
            }
        });

        dragCloseHelper.setClickListener((v, area) -> {
            int position = ((ViewPager) v).getCurrentItem();
        });
    }

    private void initPhotoView() {
        // Called after each history pass, so the whole page list and adapter are rebuilt from the
        // current itemList each time.
        list = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            Item item = itemList.get(i);
            if (item.isImage()) {
                View waterFlowItemView =
                        View.inflate(this, R.layout.layout_preview_chat_image, null);
                PhotoView image = waterFlowItemView.findViewById(R.id.iv_chat_image);
                showImageOrVideo(item, image);
                image.setAdjustViewBounds(true);
                // Every zoom or pan reports the displayed rectangle so the pager lock can follow
                // it.
                image.setOnMatrixChangeListener(rect -> updatePagerLock(image, rect));
                list.add(waterFlowItemView);
            } else {
                View waterFlowItemView =
                        View.inflate(this, R.layout.layout_preview_chat_video, null);
                VideoView videoView = waterFlowItemView.findViewById(R.id.preview_videoview);
                ImageView videoThumb = waterFlowItemView.findViewById(com.zhihu.matisse.R.id.image_view);
                videoView.setVisibility(View.VISIBLE) ;
                ImageView ivPlay = waterFlowItemView.findViewById(R.id.video_play_button);
                videoView.setPlayButton(ivPlay);
                videoView.setThumbView(videoThumb);
                // The video thumbnail is always loaded from the remote URL, even when a local file
                // exists.
                SelectionSpec.getInstance().imageEngine.loadImage(this, videoThumb, item.getRemoteUrl());
                ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoView.setVisibility(View.VISIBLE) ;
                        // A local copy is played when present, resolved to a file path, and the
                        // remote URL is the fallback.
                        if (item.localUri != null) {
                            videoView.playUrl(PathUtils.getPath(EaseImagePreviewActivity.this, item.localUri));
                        } else {
                            videoView.playUrl(item.getRemoteUrl());
                        }

                        if (videoView != null && item.isVideo()) {
                            videoView.play();
                        }
                    }
                });
                list.add(waterFlowItemView);
            }
        }
        initAdapter();
    }

    private void initData() {
        // Installs the Glide engine globally, and showImageOrVideo and the video pages rely on it
        // through SelectionSpec.
        SelectionSpec.getInstance().imageEngine = new GlideEngine();
        // getExtras() must be non-null here. The true flag makes getConversation create the
        // conversation if it does not exist yet.
        msgId = getIntent().getExtras().getString("messageId");
        username = getIntent().getExtras().getString("username");
        isFromHistory = getIntent().getBooleanExtra("fromType", false);
        conType = EaseCommonUtils.getConversationType(1);
        conversation = EMClient.getInstance().chatManager().getConversation(username, conType, true);
    }

    private void initView() {
        ivPreviewCl = findViewById(R.id.rl_container);
        mPager = findViewById(R.id.image_preview_pager);
        ViewCompat.setTransitionName(mPager, "Scale");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFitSystemForTheme(false, R.color.transparent, false);
        setContentView(R.layout.activity_ease_image_preview);
        // initView must come first because initPhotoView sets the adapter on mPager. initData must
        // precede the searches because they need conversation and msgId.
        initView();
        initData();
        loadMoreLocalHistoryMessages(msgId, 500, EMConversation.EMSearchDirection.UP);
        loadMoreLocalHistoryMessages(msgId, 500, EMConversation.EMSearchDirection.DOWN);

        // curItem is set during the searches. If no message matched, or no pages were built, the
        // pager stays at its default position.
        if (curItem != null && itemList != null) {
            int position = itemList.indexOf(curItem);
            if (position != -1) {
                mPager.setCurrentItem(position, false);
            }
        }
        mHandler.sendEmptyMessageDelayed(HIDE_TOOLBAR, DELAY_TIME);
    }

    /**
     * Locks paging based on how the displayed image fills the screen width. If the image is
     * narrower than the screen, paging is locked only while it is zoomed. If it is as wide or
     * wider, paging is unlocked only when its left or right edge is within half the touch slop of
     * the screen edge. Example: slop 16 gives 8, and rect.left of 5 unlocks the pager.
     */
    private void updatePagerLock(PhotoView photoView, RectF rect) {
        int screenWidth = ScreenUtils.getScreenWidth();
        int scaledTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop() / 2;
        if (rect.width() < screenWidth) {
            if (photoView.getScale() < 0.99 || photoView.getScale() > 1.01) {
                mPager.setLocked(true);
            } else {
                mPager.setLocked(false);
            }
        } else {
            if (Math.abs(rect.left - 0.0f) <= scaledTouchSlop ||
                    Math.abs(rect.right - screenWidth) <= scaledTouchSlop) {
                mPager.setLocked(false);
            } else {
                mPager.setLocked(true);
            }
        }
    }

    private void showImageOrVideo(Item item, ImageView image) {
        // With a content URI, the bitmap's real size is measured first and passed to the engine.
        // Otherwise the engine loads by path, or by remote URL for remote items, and GIFs take a
        // separate loader.
        if (item.getContentUri() != null) {
            Point p = PhotoMetadataUtils.getBitmapSize(item.getContentUri(), this);
            if (item.isGif()) {
                SelectionSpec.getInstance().imageEngine.loadGifImage(this, p.x, p.y, image, item.getContentUri());
            } else {
                SelectionSpec.getInstance().imageEngine.loadImage(this, p.x, p.y, image, item.getContentUri(), item);
            }
        } else {
            if (item.isGif()) {
                SelectionSpec.getInstance().imageEngine.loadGifImage(this, image, item.getPath());
            } else if (item.isRemote()) {
                SelectionSpec.getInstance().imageEngine.loadImage(this, image, item.getRemoteUrl());
            } else {
                SelectionSpec.getInstance().imageEngine.loadImage(this, image, item.getPath());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The drag-close helper sees each touch before normal dispatch, and a consumed event never
        // reaches the pager or the PhotoViews.
        if (dragCloseHelper != null && dragCloseHelper.handleEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showToolbar() {
        // Cancels any pending hide so the delay restarts from this call.
        mHandler.removeMessages(HIDE_TOOLBAR);
        if (mMoreBtn.getVisibility() == View.GONE) {
            mMoreBtn.setVisibility(View.VISIBLE);
        }
        if (mPager != null && mPager.getCurrentItem() >= 0 && mPager.getCurrentItem() < itemList.size()
                && itemList.get(mPager.getCurrentItem()).isRemote() && mCloseBtn.getVisibility() == View.GONE) {
            mCloseBtn.setVisibility(View.VISIBLE);
        }
        mHandler.sendEmptyMessageDelayed(HIDE_TOOLBAR, DELAY_TIME);
    }

    /**
     * Returns null, not an empty list, when messages is null or empty. Callers only pass non-empty
     * lists.
     */
    private List<Item> messagesToItems(List<EMMessage> messages) {
        List<Item> itemList = null;
        if (messages != null && messages.size() > 0) {
            itemList = new ArrayList<>();
            for (EMMessage message : messages) {
                Item item = null;
                if (message.getType() == EMMessage.Type.IMAGE) {
                    EMImageMessageBody messageBody = (EMImageMessageBody) message.getBody();
                    // Prefers the downloaded local file. Otherwise it falls back to the thumbnail
                    // URL, not the full-size remote image.
                    if (UriUtils.isFileExistByUri(this, messageBody.getLocalUri())) {
                        item = new Item(0, messageBody.getLocalUri(),
                                "image/jpeg", messageBody.getFileSize(),
                                0);
                    } else {
                        item = new Item(0, messageBody.getThumbnailUrl(),
                                "image/jpeg", messageBody.getFileSize(),
                                0);
                    }
                } else {
                    // Any message that is not an image is treated as a video. The searches only
                    // ever return IMAGE and VIDEO types.
                    EMFileMessageBody messageBody = (EMVideoMessageBody) message.getBody();
                    if (UriUtils.isFileExistByUri(this, messageBody.getLocalUri())) {
                        item = new Item(0, messageBody.getLocalUri(),
                                messageBody.getRemoteUrl(), "video/mp4",
                                0,
                                message.getIntAttribute("duration", 0));
                    } else {
                        item = new Item(0, null,
                                messageBody.getRemoteUrl(), "video/mp4",
                                0,
                                message.getIntAttribute("duration", 0));
                    }
                }
                item.setFromChat(true);
                // The anchor's Item is remembered so onCreate can find its index in itemList by
                // identity.
                if (msgId.equals(message.getMsgId())) {
                    curItem = item;
                }
                item.setMsgId(message.getMsgId());
                itemList.add(item);
            }
        }
        return itemList;
    }

    /**
     * load image and video messages around the given message from the local database
     *
     */
    public void loadMoreLocalHistoryMessages(String msgId, int pageSize, EMConversation.EMSearchDirection direction) {
        if (conversation == null) {
            return;
        }
        // The anchor message bounds both searches; without it locally there is nothing to show.
        EMMessage message = conversation.getMessage(msgId, false);
        if (message == null) {
            return;
        }
        // Each type is searched separately starting at the anchor time minus one, with up to
        // pageSize results per type. With 500, one pass can add up to 1000 items.
        List<EMMessage> messages1 = conversation.searchMsgFromDB(EMMessage.Type.IMAGE, message.getMsgTime() - 1, pageSize, null, direction);
        List<EMMessage> messages2 = conversation.searchMsgFromDB(EMMessage.Type.VIDEO, message.getMsgTime() - 1, pageSize, null, direction);
        List<EMMessage> messages = new ArrayList<>();
        if (messages1 != null) {
            messages.addAll(messages1);
        }
        if (messages2 != null) {
            messages.addAll(messages2);
        }
        if (messages.size() == 0) {
            return;
        }

        // The sort direction and the insert position together fix the final order. Example: UP
        // finds times 10 and 20, and DOWN finds 30 and 40. Normally UP is sorted ascending and
        // prepended, and DOWN is appended, giving [10,20,30,40]. From history, UP is sorted
        // descending and appended, and DOWN is prepended, giving [40,30,20,10].
        if (!isFromHistory) {
            Collections.sort(messages, (o1, o2) -> {
                if (o1.getMsgTime() < o2.getMsgTime()) {
                    return -1;
                } else if (o1.getMsgTime() > o2.getMsgTime()) {
                    return 1;
                } else {
                    return 0;
                }
            });
        } else {
            Collections.sort(messages, new Comparator<EMMessage>() {
                @Override
                public int compare(EMMessage o1, EMMessage o2) {
                    return Long.valueOf(o2.getMsgTime()).compareTo(Long.valueOf(o1.getMsgTime()));
                }
            });
        }


        if (isFromHistory) {
            if (direction == EMConversation.EMSearchDirection.UP) {
                itemList.addAll(messagesToItems(messages));
            } else {
                itemList.addAll(0, messagesToItems(messages));
            }
        } else {
            if (direction == EMConversation.EMSearchDirection.UP) {
                itemList.addAll(0, messagesToItems(messages));
            } else {
                itemList.addAll(messagesToItems(messages));
            }
        }
        // The page views and adapter are rebuilt after every non-empty pass, so they reflect all
        // items collected so far.
        initPhotoView();
    }
}
