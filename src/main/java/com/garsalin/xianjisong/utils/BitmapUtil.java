/*
 * Builds small UI pieces in code: coloured text badges for titles, a five-star row, overlapping
 * avatars and shop tag labels. It also loads a downscaled bitmap from a file and rotates a bitmap.
 * Each layout helper clears its container first, so calling it again replaces the old children
 * instead of adding to them.
 */
package com.garsalin.xianjisong.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Supplier;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片与图文小工具：标题前的角标、星级、拼团头像、店铺标签、图片读取与旋转
 */
public class BitmapUtil {

    /**
     * 商品标题前的"自营"角标
     */
    public static CharSequence setImageSpan(Context context) {
        return badge("自营", context.getResources().getColor(R.color.green_1));
    }

    /**
     * 会员商品标题前的"会员"角标
     */
    public static CharSequence setImageSpanVB(Context context) {
        return badge("会员", context.getResources().getColor(R.color.orange_1));
    }

    /**
     * The text is padded with a space on each side, and both spans stop before the last character,
     * so the trailing space stays uncoloured as a gap. For example, "自营" becomes " 自营 " with
     * length 4, coloured on indices 0 to 2.
     */
    private static CharSequence badge(String text, int color) {
        SpannableString span = new SpannableString(" " + text + " ");
        span.setSpan(new BackgroundColorSpan(color), 0, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 星级：5 颗星，前 star 颗点亮
     */
    public static void starLine(Context context, LinearLayout layout, int star, int width, int height) {
        layout.removeAllViews();
        for (int i = 0; i < 5; i++) {
            TextView textView = new TextView(context);
            textView.setText("★");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
            textView.setGravity(Gravity.CENTER);
            // A star value of 3 lights stars 0 to 2 and greys 3 and 4. A value of 0 or less greys
            // all five, and 5 or more lights all five.
            textView.setTextColor(context.getResources().getColor(i < star ? R.color.orange_1 : R.color.gray_2));
            layout.addView(textView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 拼团成员头像，依次错开叠放
     */
    public static void touxiangLine(Context context, RelativeLayout layout, ArrayList<String> headImgs, int width, int height) {
        layout.removeAllViews();
        if (headImgs == null) {
            return;
        }
        for (int i = 0; i < headImgs.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            // Each avatar starts two thirds of a width after the previous one, so it overlaps that
            // one by a third. With a width of 60 the left margins are 0, 40 and 80. Later images
            // are added last, so they draw on top.
            params.leftMargin = i * width * 2 / 3;
            layout.addView(imageView, params);
            ImageLoader.getInstance().displayImage(headImgs.get(i), imageView, Utils.getOptions(R.drawable.head));
        }
    }

    /**
     * 店铺标签，最多 count 个
     */
    public static void shopTagLine(Context context, LinearLayout layout, int count, int textSize, int padding, ArrayList<Supplier.Tag> tags) {
        layout.removeAllViews();
        // Stops at count or at the end of tags, whichever comes first. Null tags leave the layout
        // empty.
        for (int i = 0; i < count && tags != null && i < tags.size(); i++) {
            TextView textView = new TextView(context);
            textView.setText(tags.get(i).tag_name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setBackgroundColor(context.getResources().getColor(R.color.orange_1));
            textView.setPadding(padding / 2, 0, padding / 2, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = padding;
            layout.addView(textView, params);
        }
    }

    /**
     * 按路径读取图片，过大时缩小到 1280 以内
     */
    public static Bitmap getBitmapByPath(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        // Doubles the sample size until both sides fit within 1280. A 4000 by 3000 image goes from
        // 1 to 2 to 4 and decodes at about 1000 by 750.
        while (options.outWidth / sampleSize > 1280 || options.outHeight / sampleSize > 1280) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 按角度旋转图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int degree) {
        // Null or a zero angle returns the same object, so callers cannot assume they got a new
        // bitmap.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A new, filtered bitmap is created and the source is left unchanged. Rotating by 90 turns
        // 400 by 300 into 300 by 400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
