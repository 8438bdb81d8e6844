package com.solnevik.icloser.diary.editDiary

import app.common.ToastUtil
import app.common.core.util.launchTask
import h.b.a.b
import kotlinx.coroutines.GlobalScope

class AddOrEditDiaryActivity {

    private class UploadCoroutine(
        private val activity: AddOrEditDiaryActivity,
        private val images: b,
        private val data: Map<String, Any>,
        private val extras: Map<String, Any>
    ) {
        suspend operator fun invoke() {
            // Any local image starts the upload chain at index 0 with a zero counter. With no
            // local images, the form is submitted only when images is also empty; otherwise
            // nothing runs.
            if (activity.localImages.size != 0) {
                activity.uploadImageAt(images, 0, data, extras, 0)
            } else if (images.size == activity.localImages.size + 0) {
                // Nothing left to upload, submit the form directly
                GlobalScope.launchTask {
                    activity.doUpload(data, extras)
                }
            }
        }
    }

    /**
     * Shows the same network-failure message for every Throwable, whatever its type.
     */
    private object NetworkErrorToast : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            ToastUtil.show("网络链接失败，请稍后再试")
        }
    }
}
