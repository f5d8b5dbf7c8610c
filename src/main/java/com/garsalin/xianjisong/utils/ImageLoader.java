/*
 * Shows local image files in an ImageView, decoded at a reduced sample size for the requested
 * width and height, and keeps them in one shared in-memory cache. Callers get the single instance
 * from getInstance and call display. The cache key combines path and size, so the same file asked
 * for at two sizes is decoded and stored twice.
 */
package com.garsalin.xianjisong.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 本地图片加载（相册选图的缩略图），按目标尺寸采样并缓存
 */
public class ImageLoader {
    private static ImageLoader instance;
    /**
     * Capacity and sizeOf are both in bytes, so the cache holds decoded bitmaps up to one eighth
     * of the heap limit.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void display(String path, ImageView imageView, int width, int height) {
        String key = path + "_" + width + "x" + height;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            // The sample doubles while the halved image still covers the target in both
            // dimensions. For example, 4000×3000 with a 500×500 target goes to 2, then to 4
            // (1000×750), and stops because 3000/8 is below 500. A zero or negative target size
            // keeps the sample at 1.
            while (width > 0 && height > 0
                    && options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(path, options);
            // A file that cannot be decoded is not cached, and the view keeps whatever it showed
            // before.
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
