/*
 * Static helpers used across screens: image-loader display options, two-decimal money strings,
 * dp-to-pixel and screen-width lookups, and a share panel wrapper. It also manages the folder of
 * compressed upload photos and its cleanup. saveBitmapToFile writes a downsampled JPEG for upload
 * and always returns a usable path, either the new file or the original.
 */
package com.garsalin.xianjisong.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.garsalin.xianjisong.constant.ConstantValues;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 通用工具：图片加载参数、金额格式、尺寸换算、分享、上传图片缓存
 */
public class Utils {

    /**
     * 加载中、空地址、失败时都显示默认图，并缓存
     */
    public static DisplayImageOptions getOptions(int defaultRes) {
        // Memory and disk caching are both on here. RGB_565 uses two bytes per pixel and drops
        // alpha, which halves memory compared with ARGB_8888.
        return new DisplayImageOptions.Builder()
                .showStubImage(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 不缓存（头像等会变的图片）
     */
    public static DisplayImageOptions noCachegetOptions(int defaultRes) {
        // Same placeholders as getOptions, but with caching left off, so each display loads the
        // image again from its source.
        return new DisplayImageOptions.Builder()
                .showStubImage(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * No placeholder images are set here, only the pixel format.
     */
    public static DisplayImageOptions noCachegetOptions() {
        return new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 显示用金额：¥12.00
     */
    public static String getMoenyString(double money) {
        return "¥" + getMoeny(money);
    }

    /**
     * 两位小数的金额，可再用 Double.parseDouble 读回
     */
    public static String getMoeny(double money) {
        // Locale.US keeps the decimal separator a dot whatever the device locale, e.g. 12 gives
        // "12.00", so Double.parseDouble can read the text back.
        return String.format(Locale.US, "%.2f", money);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 is
        // 4.5 and becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean hasSDCard() {
        // True only when external storage is mounted for reading and writing.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 分享到默认平台（由分享面板选择）
     */
    public static void share(String titleUrl, String title, String text, String url, String imageUrl, Activity activity) {
        // A null platform leaves the choice to the user in the share panel.
        share(titleUrl, title, text, url, imageUrl, activity, null);
    }

    /**
     * 分享到指定平台
     */
    public static void share(String titleUrl, String title, String text, String url, String imageUrl, Activity activity, String platformName) {
        OnekeyShare oks = new OnekeyShare();
        if (platformName != null) {
            oks.setPlatform(platformName);
        }
        oks.setTitle(title);
        oks.setTitleUrl(titleUrl);
        oks.setText(text);
        oks.setImageUrl(imageUrl);
        oks.setUrl(url);
        oks.show(activity);
    }

    /**
     * 上传图片的缓存目录（ShopHttpClient 把压缩后的图片写在这里）
     */
    private static File getPhotoCacheDir() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "teaPhotoCache");
    }

    /**
     * 清除上传图片缓存
     */
    public static void clearPhotoCache() {
        // listFiles gives null when the folder does not exist, and then nothing is deleted; only
        // entries directly inside the folder are removed.
        File[] files = getPhotoCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 把图片按上传尺寸压缩后保存到 newFilePath，失败时返回原图路径
     */
    public static String saveBitmapToFile(File file, String newFilePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        // Unlike ImageLoader, this test uses OR: the sample keeps doubling while either halved
        // dimension still reaches its limit. The decoded image therefore ends under twice each
        // limit in both directions. If the bounds cannot be read, the dimensions are negative and
        // the sample stays 1.
        while (options.outWidth / (sampleSize * 2) >= ConstantValues.UP_PHOTO_WIDTH
                || options.outHeight / (sampleSize * 2) >= ConstantValues.UP_PHOTO_HIGH) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A file that cannot be decoded is handed back by its own path rather than failing.
        if (bitmap == null) {
            return file.getAbsolutePath();
        }
        try {
            FileOutputStream out = new FileOutputStream(newFilePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return newFilePath;
        } catch (IOException e) {
            e.printStackTrace();
            return file.getAbsolutePath();
        }
    }
}
