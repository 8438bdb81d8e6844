/*
 * Handles the result of uploading one image in a chain of one-at-a-time uploads. Each callback
 * launches the next step in GlobalScope through safeLaunch. That step is either another
 * uploadImageAt call with count raised by one, or the final uploadImage call once images holds as
 * many entries as the activity's image list size minus index. The images array is shared by every
 * callback in the chain and collects the results.
 */
package com.solnevik.icloser.diary.editDiary

import app.common.core.util.ImageUtil
import app.common.safeLaunch
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import kotlinx.coroutines.GlobalScope

/**
 * 上传图片的回调处理类
 */
class UploadImageCallback(
    private val activity: AddOrEditDiaryActivity,
    private val imagePath: String,
    private val images: JSONArray,
    private val index: Int,
    private val uploadParams: MutableMap<String, Any?>,
    private val uploadOptions: MutableMap<String, Any?>,
    private val count: Int
) : (Boolean, String) -> Unit {
    
    override fun invoke(success: Boolean, url: String) {
        onImageUploaded(success, url)
    }
    
    /**
     * 图片上传结果回调
     */
    private fun onImageUploaded(success: Boolean, url: String) {
        if (success) {
            // Each entry stores the returned url, illegal fixed to false, and the width and height
            // read from the local file as elements 0 and 1 of getImageSize.
            val map = JSONObject()
            map["illegal"] = false
            map["image"] = url
            val imageSize = ImageUtil.getImageSize(imagePath)
            map["width"] = imageSize[0]
            map["height"] = imageSize[1]
            // Worked example: with 3 images in the activity's list and index 0, the third
            // successful callback makes images.size 3, which matches 3 - 0 and triggers the final
            // upload.
            images.add(map)
            
            // 检查是否需要上传更多图片
            if (images.size == AddOrEditDiaryActivity.getImageList(activity).size - index) {
                // 全部图片已处理完毕
                GlobalScope.safeLaunch {
                    activity.uploadImage(uploadParams, images, uploadOptions)
                }
            } else {
                // 继续上传下一张图片
                GlobalScope.safeLaunch {
                    // On success index is passed unchanged and only count advances.
                    activity.uploadImageAt(
                        images,
                        index,
                        uploadParams,
                        uploadOptions,
                        count + 1
                    )
                }
            }
        } else {
            // 上传失败，继续处理下一张图片
            if (images.size == AddOrEditDiaryActivity.getImageList(activity).size - (index + 1)) {
                // 已经是最后一张图片
                GlobalScope.safeLaunch {
                    activity.uploadImage(uploadParams, images, uploadOptions)
                }
            } else {
                // 继续上传下一张图片
                GlobalScope.safeLaunch {
                    // A failed upload adds no entry and raises index by one, so the target drops.
                    // With 3 images and index 0, a failure means the chain finishes once images
                    // holds 2 entries.
                    activity.uploadImageAt(
                        images,
                        index + 1,
                        uploadParams,
                        uploadOptions,
                        count + 1
                    )
                }
            }
        }
    }
}
