/*
 * Holds the arguments for the final upload step and, when run() is called from a coroutine, passes
 * them unchanged to the activity's uploadImage.
 */
package com.solnevik.icloser.diary.editDiary

import com.alibaba.fastjson.JSONArray

/**
 * 提交上传任务的协程类
 */
class UploadTaskCoroutine(
    private val activity: AddOrEditDiaryActivity,
    private val uploadParams: MutableMap<String, Any?>,
    private val images: JSONArray,
    private val uploadOptions: MutableMap<String, Any?>
) {
    
    /**
     * 执行上传任务
     */
    suspend fun run() {
        activity.uploadImage(
            uploadParams,
            images,
            uploadOptions
        )
    }
}
