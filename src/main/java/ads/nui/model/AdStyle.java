/*
 * Holds optional drawable and color resource ids for styling an ad view. applyStyle treats any
 * zero field as not set, so an instance built with the no-argument constructor leaves the layout's
 * own look unchanged.
 */
package ads.nui.model;

import androidx.annotation.DrawableRes;

public class AdStyle {
    public int iconRes = 0;
    public int closeIconRes = 0;
    public int titleColor;//标题颜色
    public int descColor;//描述颜色
    public int visitorColor;//访问人数颜色
    public int extra;
    public int backgroundRes;


    public AdStyle() {

    }

    public AdStyle(@DrawableRes int iconRes, @DrawableRes int markIconRes,int titleColor,int descColor,int visitorColor,int extra,int backgroundRes) {
        this.iconRes = iconRes;
        this.closeIconRes = markIconRes;
        this.titleColor = titleColor;
        this.descColor = descColor;
        this.visitorColor = visitorColor;
        this.extra = extra;
        this.backgroundRes = backgroundRes;
    }
}
