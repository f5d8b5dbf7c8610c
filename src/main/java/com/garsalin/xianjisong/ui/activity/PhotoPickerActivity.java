/*
 * initView reads the mode, the limit and the goods id, then sets up the grid. initData scans two
 * public folders on a background thread and afterwards swaps the sorted paths into photoList on
 * the UI thread. In multi mode, taps toggle paths in selectList up to maxNum, and refreshCommit
 * keeps the counter label in step. A tap in single mode, or the commit button, ends in
 * returnResult, which sets RESULT_OK and finishes. PhotoAdapter reads photoList and selectList to
 * draw each cell and its check mark.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.utils.ImageLoader;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 相册选图：列出 Pictures 与 DCIM 目录（含子目录）下的 jpg/jpeg/png，按修改时间从新到旧排列；
 * 多选模式下最多选 max_num 张，点“完成”把所选图片的绝对路径放在 picker_result 中返回，
 * 带了 goods_id 的原样带回。单选模式点一张即返回。相机入口未提供（is_show_camera 不起作用）。
 */
public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_SELECT_MODE = "select_mode";
    /**
     * The key is spelled max_num; its value is the most paths that multi mode lets the user pick.
     */
    public static final String EXTRA_MAX_MUN = "max_num";
    public static final String EXTRA_RESULT = "picker_result";
    public static final String GOODS_ID = "goods_id";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    public static final int DEFAULT_NUM = 9;

    private GridView gvPhotos;
    private TextView tvCommit;
    private View emptyView;
    private PhotoAdapter adapter;
    private int selectMode = MODE_MULTI;
    private int maxNum = DEFAULT_NUM;
    private String goodsId;
    private ArrayList<String> photoList = new ArrayList<>();
    private ArrayList<String> selectList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_photo_picker);
        setTitleText("选择图片");
        Intent intent = getIntent();
        // Without this extra the picker runs in single-select mode, not the field's initial
        // MODE_MULTI.
        selectMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        maxNum = intent.getIntExtra(EXTRA_MAX_MUN, DEFAULT_NUM);
        goodsId = intent.getStringExtra(GOODS_ID);

        emptyView = findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty_view)).setText("没有找到图片");
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);
        // The commit button is hidden outside multi mode because a single tap there already
        // returns the result.
        if (selectMode != MODE_MULTI) {
            tvCommit.setVisibility(View.GONE);
        }
        gvPhotos = (GridView) findViewById(R.id.gv_photos);
        adapter = new PhotoAdapter();
        gvPhotos.setAdapter(adapter);
        gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes photoList, the same list the adapter counts, so it is always in
                // range.
                String path = photoList.get(position);
                if (selectMode != MODE_MULTI) {
                    selectList.clear();
                    selectList.add(path);
                    returnResult();
                    return;
                }
                // Deselecting always works; the cap only blocks adding. With maxNum 3 and three
                // paths selected, tapping a fourth shows the message and changes nothing.
                if (selectList.contains(path)) {
                    selectList.remove(path);
                } else if (selectList.size() >= maxNum) {
                    showErrorMessage("最多选择" + maxNum + "张");
                    return;
                } else {
                    selectList.add(path);
                }
                // Redraws the grid so the check marks follow selectList.
                adapter.notifyDataSetChanged();
                refreshCommit();
            }
        });
        // Shows "完成(0/maxNum)" before any tap.
        refreshCommit();
    }

    @Override
    protected void initData() {
        loadingHud();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Collected off the UI thread; photoList is touched only inside the runOnUiThread
                // block, after scanning and sorting are done.
                final ArrayList<File> files = new ArrayList<>();
                findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
                findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
                // 最新的在前
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // Returns the sign of the long difference instead of casting it to int,
                        // which could wrap; a larger lastModified sorts first. For example, f1 =
                        // 2000 and f2 = 1000 give d = -1000, so -1 is returned and f1 comes first.
                        long d = f2.lastModified() - f1.lastModified();
                        return d > 0 ? 1 : (d < 0 ? -1 : 0);
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hudDismiss();
                        // Replaced as a whole, so running the scan again does not duplicate
                        // entries.
                        photoList.clear();
                        for (File file : files) {
                            photoList.add(file.getAbsolutePath());
                        }
                        TLog.e("PhotoPickerActivity", "photos:" + photoList.size());
                        // Set only after the scan, so "没有找到图片" appears only when the finished scan
                        // found nothing.
                        gvPhotos.setEmptyView(emptyView);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * 递归查找目录下的图片文件
     */
    private void findImages(File dir, ArrayList<File> files) {
        // listFiles returns null for a missing or unreadable directory; that case and a null dir
        // both end this branch.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                findImages(child, files);
            } else {
                // Lowercased so that names ending in .JPG or .Png also match; every other
                // extension is skipped.
                String name = child.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    files.add(child);
                }
            }
        }
    }

    private void refreshCommit() {
        tvCommit.setText("完成(" + selectList.size() + "/" + maxNum + ")");
    }

    private void returnResult() {
        Intent data = new Intent();
        // selectList itself goes into the result; in single mode it holds exactly the tapped path.
        data.putStringArrayListExtra(EXTRA_RESULT, selectList);
        // goods_id is echoed back only when the caller supplied one.
        if (goodsId != null) {
            data.putExtra(GOODS_ID, goodsId);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                returnResult();
                break;
            default:
                break;
        }
    }

    /**
     * 图片宫格，已选的显示勾选标记
     */
    private class PhotoAdapter extends BaseAdapter {
        /**
         * One third of the screen width in pixels, passed to ImageLoader as both the target width
         * and the target height.
         */
        private int itemWidth = Utils.getWidthInPx(PhotoPickerActivity.this) / 3;

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public Object getItem(int position) {
            return photoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_photo_picker, parent, false);
                viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
                viewHolder.imgCheck = (ImageView) convertView.findViewById(R.id.img_check);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String path = photoList.get(position);
            // The placeholder is set first because convertView is recycled and could still show an
            // earlier position's image until display finishes.
            viewHolder.imgPhoto.setImageResource(R.drawable.default_nopic);
            ImageLoader.getInstance().display(path, viewHolder.imgPhoto, itemWidth, itemWidth);
            if (selectMode == MODE_MULTI) {
                viewHolder.imgCheck.setVisibility(View.VISIBLE);
                // The check state is taken from selectList on every bind, since a recycled view
                // still carries its old icon.
                viewHolder.imgCheck.setImageResource(selectList.contains(path) ? R.drawable.check_true_1 : R.drawable.check_no_1);
            } else {
                viewHolder.imgCheck.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        private ImageView imgPhoto;
        private ImageView imgCheck;
    }
}
