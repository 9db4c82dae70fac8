/*
 * Application subclass that keeps a static handle to itself and points the base class at a raw
 * first-class menu resource, with no config URL.
 */
package com.calbedor.yinchuannews;

import com.calbedor.app.TRSApplication;

public class MyApplication extends TRSApplication {

    private static MyApplication sInstance;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication app() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    @Override
    protected String getApplicationConfigUrl() {
        return null;
    }

    @Override
    protected String getFirstClassUrl() {
        return "raw://first_class_menu";
    }
}
