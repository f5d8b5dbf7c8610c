/*
 * Full-screen swipeable photo viewer. It shows a list of image paths or URLs passed in the
 * launching Intent and returns a result when it closes. The Intent's mode extra picks plain
 * preview, deleting pages (returning the remaining list) or toggling selection of pages up to a
 * maximum count (returning the selected list). The pager adapter reads the list field directly, so
 * every change to list is followed by notifyDataSetChanged and updateLabel to keep the pages and
 * the "n/total" counter in step. A tap on the counter, the back key and deleting the last photo
 * all close through returnDatas, which also echoes back the goods_id extra.
 */
package com.garsalin.xianjisong.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.ToastUtils;
import com.garsalin.xianjisong.view.HackyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * (图片预览Activity)
 *
 */
public class PreviewPhotoActivity extends BaseActivity implements View.OnClickListener,
                                                                  ViewPager.OnPageChangeListener {
    /**
     * Intent extra keys read in initData and written in returnDatas; callers must use the same
     * names.
     */
    public final static String PREVIEWPOSITION = "currentPosition";
    public final static String PREVIEWLIST = "photoList";
    public final static String RESTLIST = "restList";
    public final static String SELECTEDLIST = "selectedList";
    public final static String PRESELECT = "selectPhoto";
    public final static String PREMODE = "previewMode";
    /**
     * Mode codes compared with the previewMode extra; any other value leaves the views as the
     * layout defines them and returns only goods_id.
     */
    public final static int PREVIEW = 0x6e;
    public final static int DELETE = 0x78;
    public final static int SELECT = 0x77;
    public final static String PRESELECTNUM = "preSelectNum";
    /**
     * Copied from the goods_id extra and put back unchanged into the result Intent.
     */
    public String tagPhoto = "";
    private TextView tvPhotoNum;
    private ImageView ivPhotoDelete;
    private HackyViewPager vpPhotoPreview;
    private RelativeLayout rlSelectRoot;
    private TextView cbSelectBt;
    private ProgressBar pbLoading;

    private PhotoPreviewPagerAdapter mAdapter;
    /**
     * Backing data for the pager adapter; initData replaces it with the Intent's list, and deletes
     * remove from it.
     */
    private List<String> list = new ArrayList<>();

    private int mMode;
    /**
     * Read from the Intent as a 0-based page index, then overwritten by updateLabel with the
     * 1-based number shown in the counter.
     */
    private int curPosition = 0;
    private int size;
    /**
     * Cap on selectList size; with the default 0, every attempt to select an unselected photo is
     * refused with a toast.
     */
    private int maxNum;

    /**
     * initData replaces it with the Intent's preselected list, and the returned SELECTEDLIST comes
     * from it.
     */
    private List<String> selectList = new ArrayList<>();

    @Override protected void initView() {
        // The full-screen flag is set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview_photo);

        tvPhotoNum = (TextView) findViewById(R.id.tv_photo_num);
        ivPhotoDelete = (ImageView) findViewById(R.id.iv_photo_delete);
        rlSelectRoot = (RelativeLayout) findViewById(R.id.rl_select_root);
        cbSelectBt = (TextView) findViewById(R.id.cb_select_bt);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);

        vpPhotoPreview = (HackyViewPager) findViewById(R.id.vp_photo_preview);

        mAdapter = new PhotoPreviewPagerAdapter();
        // Keeps up to three built pages on each side of the current one.
        vpPhotoPreview.setOffscreenPageLimit(3);
        vpPhotoPreview.setAdapter(mAdapter);
        vpPhotoPreview.addOnPageChangeListener(this);
        tvPhotoNum.setOnClickListener(this);
        ivPhotoDelete.setOnClickListener(this);
        cbSelectBt.setOnClickListener(this);

    }

    /**
     * correntView runs right after mMode is read, and both lists are assigned before
     * notifyDataSetChanged so the adapter count matches the new data. A starting position past the
     * end is clamped by the ViewPager.
     */
    @Override protected void initData() {
        tagPhoto = getIntent().getStringExtra("goods_id");
        maxNum = getIntent().getIntExtra(PRESELECTNUM, 0);
        mMode = getIntent().getIntExtra(PREMODE, PREVIEW);
        correntView();
        selectList = (List<String>) getIntent().getSerializableExtra(PRESELECT);
        list = (List<String>) getIntent().getSerializableExtra(PREVIEWLIST);
        curPosition = getIntent().getIntExtra(PREVIEWPOSITION, 0);
        mAdapter.notifyDataSetChanged();
        vpPhotoPreview.setCurrentItem(curPosition);
        // Sets the checkbox icon for the starting page here; onPageSelected does the same on later
        // page changes.
        if (mMode == SELECT) {
            int pos = vpPhotoPreview.getCurrentItem();
            if (isSelected(pos)) {
                setDrawableLeft(R.drawable.auth_follow_cb_chd);
            } else {
                setDrawableLeft(R.drawable.auth_follow_cb_unc);
            }
        }
        updateLabel();

    }

    /**
     * Example: pager on item 2 of a 5-item list gives curPosition 3, label "3/5", and the "3" is
     * enlarged.
     */
    private void updateLabel() {
        curPosition = vpPhotoPreview.getCurrentItem() + 1;
        size = list.size();
        String label = curPosition + "/" + size;
        highLightText(tvPhotoNum, label, curPosition + "");
    }

    /**
     * Enlarges the first parentName.length() characters by 1.2x, so parentName must be a prefix of
     * str; for "12/30" with "12", two characters grow.
     */
    private void highLightText(TextView textView, String str , String parentName) {
        SpannableString msp = new SpannableString(str);

        //放大开头的当前序号部分
        msp.setSpan(new RelativeSizeSpan(1.2f), 0, parentName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(msp);
    }  private boolean isSelected(int pos) {
        if (selectList.contains(list.get(pos))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * (点击回调)
     *
     * @see View.OnClickListener#onClick(View)
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photo_num:
                returnDatas();
                break;
            case R.id.iv_photo_delete:
                // After confirmation, removes the current page's path. notifyDataSetChanged only
                // rebuilds the pages because getItemPosition returns POSITION_NONE. An empty list
                // closes the screen with an empty RESTLIST; otherwise the counter is recomputed
                // from the pager's new current item.
                DialogUtils.getAlertDialog(this, "确定要删除么？")
                           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                               @Override public void onClick(DialogInterface dialog, int which) {
                                   int delPos = vpPhotoPreview.getCurrentItem();
                                   list.remove(delPos);
                                   mAdapter.notifyDataSetChanged();
                                   if (list.size() == 0) {
                                       returnDatas();
                                   } else {
                                       updateLabel();
                                   }
                               }
                           })
                           .setNegativeButton("取消", null)
                           .show();
                break;
            case R.id.cb_select_bt:
                correntSelcectBt();

                break;
        }


    }

    /**
     * Toggles the current photo. Removing always succeeds. Adding is refused when the cap is
     * reached: with maxNum 3 and three already selected, a toast shows and neither the list nor
     * the icon changes.
     */
    private void correntSelcectBt() {
        int pos = vpPhotoPreview.getCurrentItem();
        if (isSelected(pos)) {
            selectList.remove(list.get(pos));
            setDrawableLeft(R.drawable.auth_follow_cb_unc);
        } else {
            if (selectList.size() >= maxNum) {
                ToastUtils.showToast(PreviewPhotoActivity.this, "已达到照片选择上限");
                return;
            }
            selectList.add(list.get(pos));
            setDrawableLeft(R.drawable.auth_follow_cb_chd);
        }
    }

    /**
     * Adds only one list extra, chosen by mode; PREVIEW returns just goods_id. The result is
     * RESULT_OK in every case. The exit animation is overridden after finishing.
     */
    private void returnDatas() {
        Intent intent = new Intent();
        if (mMode == DELETE) {
            intent.putExtra(RESTLIST, (Serializable) list);

        } else if (mMode == SELECT) {
            intent.putExtra(SELECTEDLIST, (Serializable) selectList);

        } 
        intent.putExtra("goods_id",tagPhoto);
        setResult(Activity.RESULT_OK, intent);
        finishActivity();
        overridePendingTransition(R.anim.alpha_none_anim_in, R.anim.scale_preview_photo_out);
    }

    /**
     * Delete icon only in DELETE mode, selection bar only in SELECT mode.
     */
    private void correntView() {
        switch (mMode) {
            case PREVIEW:
                rlSelectRoot.setVisibility(View.GONE);
                ivPhotoDelete.setVisibility(View.GONE);
                break;
            case DELETE:
                rlSelectRoot.setVisibility(View.GONE);
                ivPhotoDelete.setVisibility(View.VISIBLE);

                break;
            case SELECT:
                rlSelectRoot.setVisibility(View.VISIBLE);
                ivPhotoDelete.setVisibility(View.GONE);
                break;
        }
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     *
     * (布局已被放置于指定的位置)
     *
     * @see OnPageChangeListener#onPageSelected(int)
     */
    @Override public void onPageSelected(int position) {
        updateLabel();
        if (mMode == SELECT) {
            if (isSelected(position)) {
                setDrawableLeft(R.drawable.auth_follow_cb_chd);
            } else {
                setDrawableLeft(R.drawable.auth_follow_cb_unc);
            }
        }
    }

    @Override public void onPageScrollStateChanged(int state) {

    }

    private void setDrawableLeft(int res) {
        Drawable drawable = getResources().getDrawable(res);
        // setCompoundDrawables draws the drawable with its own bounds, so without setBounds the
        // icon would not show at its size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        cbSelectBt.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Every key reaching this method is reported as handled, so the default back behavior never
     * runs and back goes through returnDatas.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnDatas();
        }
        return true;
    }

    /**
     * 图片预览adapter
     * 
     */
    private class PhotoPreviewPagerAdapter extends PagerAdapter {

        /**
         * This field is shared by all pages. Only onLoadingStarted reads it, during
         * displayImage; the later callbacks use the URI they are given for their own page.
         */
        String url = null;

        @Override public int getCount() {
            return list.size();
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            PhotoView pv = new PhotoView(PreviewPhotoActivity.this);
            if (list.get(position).contains("http")) {
                url = list.get(position);
            } else {
                url = "file://" + list.get(position);
            }
            ImageLoader.getInstance().displayImage(url, pv, new ImageLoadingListener() {
                // The progress bar shows only for network images.
                @Override public void onLoadingStarted(String imageUri, View view) {
                    if (url.contains("http")) {
                        pbLoading.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The failed, complete and cancelled callbacks each hide the bar again for
                    // network URIs.
                    if (imageUri.contains("http")) {
                        pbLoading.setVisibility(View.GONE);
                    }
                }

                @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (imageUri.contains("http")) {
                        pbLoading.setVisibility(View.GONE);
                    }
                }

                @Override public void onLoadingCancelled(String imageUri, View view) {
                    if (imageUri.contains("http")) {
                        pbLoading.setVisibility(View.GONE);
                    }
                }
            });

            // Each page fills the pager.
            container.addView(pv, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return pv;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
         * which is how deletions become visible.
         */
        @Override public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

}
