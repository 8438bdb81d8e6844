/*
 * Helpers that re-parent views and adjust their layout params. addChild and replaceView rely on
 * detachView to pull a view out of its old parent. setDimensionRatio and setSize change
 * ConstraintLayout or plain params and set them back on the view so it lays out again.
 */
package ads.nui.layout;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public class AdViewUtils {

    public static void addChild(View child,ViewGroup parent,ViewGroup.LayoutParams lp){
        if(child==null) return;
        // A view that still belongs to another parent is removed from it first, because Android
        // rejects adding a child that already has a parent.
        if(null!=child.getParent()&&child.getParent()!=parent){
            detachView(child);
        }

        if(lp==null){
            parent.addView(child);
        }else {
            parent.addView(child,lp);
        }
    }

    public static void detachView(View view){
        if(null!=view&&view.getParent()!=null){
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void replaceView(View view,ViewGroup viewGroup,ViewGroup.LayoutParams lp){
        if(viewGroup==null) {
            return;
        }
        if(view==null){
            viewGroup.removeAllViews();
        }else {
            // If the view is already the only child of this group, nothing is removed or re-added,
            // so it stays in place without a relayout.
            if(viewGroup.getChildCount()==1&&viewGroup==view.getParent()){
                return;
            }
            viewGroup.removeAllViews();
            addChild(view,viewGroup,lp);
        }
    }


    public static void setDimensionRatio(View view,String ratio) {
        ViewGroup.LayoutParams lp=view.getLayoutParams();
        if(!(lp instanceof ConstraintLayout.LayoutParams)){
            return;
        }
        ConstraintLayout.LayoutParams constraintLp= (ConstraintLayout.LayoutParams) lp;
        constraintLp.dimensionRatio=ratio;
        // validate recomputes the params' derived fields from the new ratio before they are set
        // back on the view.
        constraintLp.validate();
        view.setLayoutParams(constraintLp);
    }

    public static void setSize(View child,int width,int height){
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if(lp instanceof ConstraintLayout.LayoutParams){
            ((ConstraintLayout.LayoutParams)lp).width=width;
            ((ConstraintLayout.LayoutParams)lp).height=height;
            ((ConstraintLayout.LayoutParams)lp).validate();
        }else {
            lp.width=width;
            lp.height=height;
        }
        child.setLayoutParams(lp);
    }
}
