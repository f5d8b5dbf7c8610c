/*
 * Runs once per process before any activity starts: it stores the application Context for static
 * access through getContext, sets up the image loader with its default configuration, and starts
 * the push SDK with debug logging off.
 */
package com.garsalin.xianjisong.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：保存全局 Context，初始化图片加载和推送
 */
public class ShopApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run.
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    public static Context getContext() {
        return context;
    }
}
