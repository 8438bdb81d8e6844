/*
 * Lets the user pick photos from the device's JPEG and PNG images, shown newest first in a
 * four-column grid with paged loading, and returns the chosen file paths to the caller. A caller
 * uses one of the companion launchers, which store the preselected images, the selection limit and
 * the diary flag in companion fields; the activity instance then reads them. Each page re-queries
 * the media store for every image up to the new total and appends only the slice the adapter does
 * not have yet. Taps go through toggleItem, which applies the VIP and limit checks before the
 * adapter changes selection. The confirm button returns the selected paths as a string list extra
 * under the images key.
 */
package com.solnevik.icloser.activity

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.main.core.adapter.ImageSelectAdapter
import app.common.DensityUtils
import app.common.EventTracker
import app.common.UserSession
import app.common.ToastUtil
import lib.common.core.util.VipPopType
import app.main.core.util.launcher.ActivityLauncher
import app.widget.GridSpacingItemDecoration
import lib.common.core.widget.dialog.VipPopupDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.ImageRes
import kotlin.math.roundToInt

class PhotoChooseActivity : BaseActivity() {
    companion object {
        private const val IMAGES_KEY = "images"
        /**
         * These companion fields are shared by every instance and must be set by start or
         * startFromDiary before the activity is created; they keep their values until the next
         * launch overwrites them.
         */
        private var selectedImages: List<ImageRes>? = null
        private var limitCount: Int = 1
        private var fromDiary: Boolean = false
        fun start(
            context: FragmentActivity,
            selectCount: Int = 1,
            selectedImageRes: List<ImageRes>? = null,
            onResult: (ArrayList<String>) -> Unit
        ) {
            this.selectedImages = selectedImageRes
            this.limitCount = selectCount
            this.fromDiary = false
            // The callback runs only when a result intent arrives that carries the images list; a
            // back press without a result never invokes onResult.
            ActivityLauncher(context, 101, 201).startForResult(PhotoChooseActivity::class.java) { _, data ->
                if (data != null) {
                    val array = data.getStringArrayListExtra(IMAGES_KEY)
                    if (array != null) {
                        onResult.invoke(array)
                    }
                }
            }
        }

        /**
         * Same as start, except the caller sets the diary flag, which toggleItem uses to show the
         * VIP popup and a fixed nine-photo message.
         */
        fun startFromDiary(
            context: FragmentActivity,
            selectCount: Int = 1,
            selectedImageRes: List<ImageRes>? = null,
            isFromDiary: Boolean,
            onResult: (ArrayList<String>) -> Unit
        ) {
            this.selectedImages = selectedImageRes
            this.limitCount = selectCount
            this.fromDiary = isFromDiary
            ActivityLauncher(context, 101, 201).startForResult(PhotoChooseActivity::class.java) { _, data ->
                if (data != null) {
                    val array = data.getStringArrayListExtra(IMAGES_KEY)
                    if (array != null) {
                        onResult.invoke(array)
                    }
                }
            }
        }
    }
    /**
     * Number of images already passed to the adapter; it is the start offset of the next page
     * slice.
     */
    private var loadedCount = 0
    private val adapter = ImageSelectAdapter()
    private var isFirstInit = true
    private var pageSize = 60
    override val getLayoutResId: Int
        get() = R.layout.activity_photo_select

    override fun initView() {
        findViewById<SmartRefreshLayout>(R.id.fresh_layout).apply {
            setEnableRefresh(false)
            // Loading is synchronous, so finishLoadMore can be called straight after the new rows
            // are added.
            setOnLoadMoreListener {
                loadNextPage()
                finishLoadMore()
            }
        }
        findViewById<ImageView>(R.id.iv_back_arrow).setOnClickListener {
            EventTracker.onEvent("Photo.Choose.CK","type","back")
            finish()
        }
        adapter.addOnItemClickListener(object : ImageSelectAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, imageRes: ImageRes, holder: RecyclerView.ViewHolder) {
                toggleItem(position)
            }
        })
        findViewById<RecyclerView>(R.id.rv_photo_select).apply {
            layoutManager = GridLayoutManager(getActivityContext(), 4)
            addItemDecoration(
                GridSpacingItemDecoration(
                    4,
                    DensityUtils.dp2px(2),
                    DensityUtils.dp2px(2)
                )
            )
            // Zero durations and no change animations make a tapped tile redraw at once when its
            // selection flips.
            itemAnimator?.addDuration = 0
            itemAnimator?.changeDuration = 0
            itemAnimator?.removeDuration = 0
            itemAnimator?.moveDuration = 0
            (itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
            adapter = this@PhotoChooseActivity.adapter
        }
        findViewById<ImageView>(R.id.iv_sure).setOnClickListener {
            EventTracker.onEvent("Photo.Choose.CK","type","confirm")
            confirmSelection()
        }
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to this screen appends one more page after the rows
        // already shown.
        loadNextPage()
    }

    private fun confirmSelection() {
        val selectedItems = getSelectedItems()
        // Shows a toast asking the user to select at least one photo when nothing is selected.
        if (selectedItems.size == 0) {
            ToastUtil.show("请至少选择1张照片")
        } else {
            returnResult(ArrayList(selectedItems))
        }
    }

    private fun returnResult(items: ArrayList<ImageRes>) {
        // Only the file paths go back to the caller, not the ImageRes objects.
        val array = items.mapTo(ArrayList()) { it.path }
        val intent = Intent()
        intent.putStringArrayListExtra(IMAGES_KEY, array)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun loadNextPage() {
        // Re-queries everything up to loadedCount + pageSize and then slices off the tail. With
        // 150 images and a page size of 60: the first call adds 0..60, the second adds 60..120,
        // the third gets only 150 rows and adds 120..150, and a fourth adds the empty range
        // 150..150.
        val newItems = queryImages(loadedCount + pageSize)
        if (newItems.size < loadedCount + pageSize) {
            adapter.addData(
                newItems.subList(minOf(loadedCount, newItems.size), newItems.size),
            )
            loadedCount = newItems.size
        } else {
            adapter.addData(
                newItems.subList(loadedCount, loadedCount + pageSize),
            )
            loadedCount += pageSize
        }
        // The adapter is told the selected count after each append, because newly added rows may
        // arrive already marked as selected.
        adapter.updateSelectedCount(getSelectedItems().size)
        updateConfirmButton()
    }

    private fun queryImages(total: Int): List<ImageRes> {
        // Keyed by path, so a repeated path keeps its first position in date order and holds the
        // last row read.
        val data = LinkedHashMap<String, ImageRes>() // 记录完整的记录
        val resultData = ArrayList<ImageRes>() // 记录结果
        val contentResolver = getContentResolver()
        val external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projections = arrayOf(
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
        )
        // The three placeholders take the three MIME types in selectionArgs.
        val selection =
            MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
        val selectionArgs = arrayOf("image/jpeg", "image/png", "image/jpg")
        //查询的结果
        val query = contentResolver?.query(
            external,
            projections,
            selection,
            selectionArgs,
            MediaStore.Images.Media.DATE_MODIFIED + " desc "
        )
        //遍历查询结果
        query?.let { cursor ->
            while (cursor.moveToNext()) {
                //获取图片路径
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                val dateTime =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
                val width = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH))
                val height = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT))
                // Rows without a file path are skipped, so they never reach the grid.
                if (path.isNullOrEmpty()) {
                    continue
                }
                val imageRes = ImageRes(path)
                imageRes.type = 0
                imageRes.time = dateTime
                // Width and height are converted through a float and rounded to an Int.
                imageRes.videoWidth = (width * 1f).roundToInt()
                imageRes.videoHeight = (height * 1f).roundToInt()
                data.put(path, imageRes)
            }
            cursor.close()
        }
        // 标记已选择的
        selectedImages?.let { select ->
            select.forEach {
                // Preselected images are matched by path; a preselected path that is not in this
                // query result is ignored.
                val imageRes = data[it.path]
                if (imageRes != null) {
                    imageRes.isSelected = true
                }
            }
        }
        val iterator = data.iterator()
        // Stops after total entries, so the list holds at most total images in newest-first order.
        while (iterator.hasNext() && resultData.size < total) {
            resultData.add(iterator.next().value)
        }
        return resultData
    }

    private fun getSelectedItems(): List<ImageRes> {
        // Selection is read from the adapter's own items, so only loaded rows count.
        return adapter.getImageList().filter { it.isSelected }
    }

    private fun toggleItem(int: Int) {
        // For a non-VIP user who already has a selection, or whose limit is below one, tapping an
        // unselected photo in diary mode shows the VIP popup instead of selecting it. Deselecting
        // still passes this check.
        if (!UserSession.isVip() && (getSelectedItems().isNotEmpty() || limitCount < 1)) {
            if (!adapter.getImageList()[int].isSelected && fromDiary) {
                EventTracker.onEvent("Diary.TOVIP.Popup.IM")
                VipPopupDialog(
                    this,
                    R.mipmap.img_vip_top_common,
                    R.drawable.hytc_xqrj_content_img,
                    VipPopType.DIARY_VIP_POP.value
                ).show()
                return
            }
        }
        // Blocks a new selection once the count equals limitCount; deselecting is always allowed.
        if (getSelectedItems().size == limitCount && !adapter.getImageList()[int].isSelected) {
            val toastString = if (fromDiary) "照片数量不能超过9张" else "照片数量不能超过${limitCount}张"
            ToastUtil.show(toastString)
            return
        }
        adapter.toggleSelection(int)
        updateConfirmButton()
    }

    private fun updateConfirmButton() {
        // With nothing selected, the button is dimmed to 0.6 alpha and made non-clickable; any
        // selection restores it.
        if (adapter.getSelectedCount() == 0) {
            findViewById<ImageView>(R.id.iv_sure).alpha = 0.6f
            findViewById<ImageView>(R.id.iv_sure).isClickable = false
        } else {
            findViewById<ImageView>(R.id.iv_sure).alpha = 1f
            findViewById<ImageView>(R.id.iv_sure).isClickable = true
        }
    }
}
