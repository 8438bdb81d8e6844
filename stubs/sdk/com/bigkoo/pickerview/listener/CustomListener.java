// Stand-in for Android-PickerView (not served here): the listener that fills a custom picker layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
