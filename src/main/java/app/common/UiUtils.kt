/*
 * Small UI helpers: one lists the positions of digit characters in a string, and one sets the
 * status bar icon tone while drawing the layout beneath the status bar.
 */
package app.common

import android.app.Activity
import android.view.View

import java.util.ArrayList

class UiUtils {
    companion object{

        /**
         * isDigit accepts any Unicode digit, not only ASCII; for "a1b22" the result is [1, 3, 4],
         * and an empty string gives an empty list.
         */
        fun findDigitIndices(text:String):ArrayList<Int>{
            return ArrayList<Int>().apply {
                text.indices.forEach{
                    if(text[it].isDigit()){
                        this.add(it)
                    }
                }
            }
        }

        /**
         * 设置状态栏黑色文字、图标，布局延伸到状态栏下
         */
        fun setStatusBarDark(activity: Activity, dark: Boolean) {
            val decorView = activity.window.decorView
            if (dark) {
                // Assigning replaces every earlier visibility flag; LIGHT_STATUS_BAR is what turns
                // the icons dark.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                //dark字体是否为暗色，如果使用浅色的字体，则dark为false
            }else{
                // LIGHT_STATUS_BAR is left out here, so the icons go back to light.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }

        }
    }
}
