/*
 * Dialog that shows a QR code for the string passed in its arguments under EQ_STRING. The code is
 * written as a PNG into the app cache directory and then shown in the image view. The close button
 * only dismisses the dialog.
 */
package com.garsalin.xianjisong.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.utils.QRCodeUtil;
import com.garsalin.xianjisong.utils.TLog;

import java.io.File;

/*二维码，弹出对话框：把参数里的字符串画成二维码显示*/
public class DialogEQFragment extends DialogFragment {
    public static String EQ_STRING = "EQ_STRING";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature 必须在对话框设置内容之前
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_eq_layout, container, false);
        final ImageView imgCode = (ImageView) view.findViewById(R.id.img_code);
        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Missing arguments leave content null, so createQRImage returns false and the image stays
        // empty.
        final String content = getArguments() == null ? null : getArguments().getString(EQ_STRING);
        final int size = getResources().getDimensionPixelSize(R.dimen.w_dp_140);
        // Every dialog writes the same file name, so each new code replaces the previous one.
        final String filePath = getActivity().getCacheDir().getAbsolutePath() + File.separator + "eq_img.png";
        // The activity is captured on the main thread before the worker starts, and the worker
        // uses it only to get back to the main thread.
        final Activity activity = getActivity();
        // 生成二维码文件放在子线程，成功后回到主线程解码显示
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = QRCodeUtil.createQRImage(content, size, size, null, filePath);
                TLog.e("DialogEQFragment", "createQRImage " + success);
                if (success) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The file is read only after createQRImage has closed it and reported
                            // success, so the decode sees the complete image.
                            imgCode.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        }
                    });
                }
            }
        }).start();
        return view;
    }
}
