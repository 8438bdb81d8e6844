/*
 * Holds one shared Resource, created on first request, whose public name field any caller can read
 * or set.
 */
package com.solnevik.icloser.bean;

public class Resource {
    public String name;

    public static Resource mBean;

    public static Resource getResource() {
        if(mBean == null)
            mBean = new Resource();
        return mBean;
    }
}
