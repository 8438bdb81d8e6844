package com.solnevik.icloser.diary.editDiary

import h.b.a.b

/**
 * 提交上传任务的协程类
 */
class UploadTaskCoroutine(
    private val activity: AddOrEditDiaryActivity,
    private val uploadParams: Map<String, Any>,
    private val images: b,
    private val uploadOptions: Map<String, Any>
) {
    
    /**
     * 执行上传任务
     */
    suspend fun run() {
        // This skips the per-image callback chain and sends the images that were already collected
        // straight to the final upload.
        activity.uploadImage(
            uploadParams,
            images,
            uploadOptions
        )
    }
}
