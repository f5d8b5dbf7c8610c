/*
 * Reads the EXIF orientation of an image file and turns it into a rotation in degrees: 90, 180 or
 * 270 for the three rotated orientations. Normal, mirrored or missing values give 0, as does a
 * file that cannot be read.
 */
package com.garsalin.xianjisong.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片工具：读取照片的旋转角度
 */
public class PhotoUtils {

    public static int readPictureDegree(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is logged and treated like an unrotated one.
            e.printStackTrace();
            return 0;
        }
    }
}
