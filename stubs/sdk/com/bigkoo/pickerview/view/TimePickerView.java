// Stand-in for Android-PickerView (not served here): a dialog with the app's custom layout, whose
// "timepicker" container holds Android's own DatePicker; returnData() hands the picked date on.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private final TimePickerBuilder options;
    private final Dialog dialog;
    private final View root;
    private final DatePicker picker;
    private boolean lunar;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        this.lunar = options.lunar;
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = LayoutInflater.from(options.context).inflate(options.layoutRes, null);
        root.setBackgroundColor(options.bgColor);
        picker = new DatePicker(options.context);
        Calendar date = options.date;
        picker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null);
        if (options.start != null) picker.setMinDate(options.start.getTimeInMillis());
        if (options.end != null) picker.setMaxDate(options.end.getTimeInMillis());
        ((ViewGroup) root.findViewById(R.id.timepicker)).addView(picker);
        if (options.customListener != null) options.customListener.customLayout(root);
        dialog.setContentView(root);
    }

    /** The picker shows solar dates in both modes; the flag is kept for the caller. */
    public void setLunarCalendar(boolean lunar) {
        this.lunar = lunar;
    }

    public boolean isLunarCalendar() {
        return lunar;
    }

    /** Hands the picked date on to the listener, keeping the time of day of the initial date. */
    public void returnData() {
        Calendar picked = (Calendar) options.date.clone();
        picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        options.listener.onTimeSelect(picked.getTime(), root);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
