// Stand-in for EaseIMKit's base screen (the kit is not served here): the status bar's look.
package com.hyphenate.easeui.ui.base;

import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
    /** Content under the status bar or not, the bar's colour, and dark icons or not. */
    public void setFitSystemForTheme(boolean fitSystem, int colorRes, boolean darkIcons) {
        getWindow().setStatusBarColor(colorRes == 0 ? Color.TRANSPARENT : getResources().getColor(colorRes, getTheme()));
    }
}
