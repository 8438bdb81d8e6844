/*
 * Shares one String LiveData across the app through a single instance created when the class
 * loads.
 */
package com.hyphenate.easeui;

import androidx.lifecycle.MutableLiveData;

public class ClickInstance {

    public MutableLiveData<String> data = new MutableLiveData<>();

    private static final ClickInstance instance = new ClickInstance();

    /**
     * Private, so getInstance is the only way to reach the shared object.
     */
    private ClickInstance(){}

    public static ClickInstance getInstance(){
        return instance;
    }

    public MutableLiveData<String> getData() {
        return data;
    }

}
