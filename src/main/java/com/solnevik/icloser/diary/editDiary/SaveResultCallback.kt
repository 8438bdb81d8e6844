/*
 * Boolean callback for a diary save: on success it asks DiaryDataManager to refresh the month of
 * the activity's date, hands resultList back through the activity and finishes it; on failure it
 * only shows a toast and leaves the activity open.
 */
package com.solnevik.icloser.diary.editDiary

import app.diary.list.DiaryDataManager
import app.common.DateUtils
import app.common.ToastUtil
import com.alibaba.fastjson.JSONArray

/**
 * 日记保存结果回调处理类
 */
class SaveResultCallback(
    private val activity: AddOrEditDiaryActivity,
    private val resultList: JSONArray
) : (Boolean) -> Unit {
    
    override fun invoke(success: Boolean) {
        onSaveResult(success)
    }
    
    /**
     * 日记保存结果回调
     */
    private fun onSaveResult(success: Boolean) {
        if (success) {
            // 保存成功，刷新数据并返回结果
            DiaryDataManager.instance.refreshMonth(DateUtils.formatYearMonth(AddOrEditDiaryActivity.getDate(activity)))
            AddOrEditDiaryActivity.callReturnResult(activity, resultList)
            activity.finish()
        } else {
            // 保存失败，显示提示
            ToastUtil.show("保存失败，请稍后再试")
        }
    }
}
