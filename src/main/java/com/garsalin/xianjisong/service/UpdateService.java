/*
 * Downloads an APK from a URL given at bind time and shows progress in a custom notification. It
 * installs the file only when its package name and signatures match the running app. A client
 * binds with the URL in the DOWNLOAD_URL extra, then calls start() on the returned DownloadBinder.
 * The download runs on a worker thread that posts progress, success or failure to DownloadHandler
 * on the service's looper, which updates the notification, checks and launches the installer or
 * shows a failure toast, and stops the service in both end cases. cancel() sets a volatile flag
 * that the copy loop checks between reads.
 */
package com.garsalin.xianjisong.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateService extends Service {

    /**
     * This is the intent extra key that onBind reads to get the download URL.
     */
    public static final String DOWNLOAD_URL = "download_url";
    /**
     * The same id is used for creating, refreshing and cancelling, so all of them act on one
     * notification.
     */
    public static int NOTIFY_FLAG = 1234;

    /**
     * These message codes go from the download thread to DownloadHandler.
     */
    private static final int WHAT_PROGRESS = 2;
    private static final int WHAT_SUCCESS = 3;
    private static final int WHAT_FAIL = 4;

    private DownloadBinder mBinder;
    private DownloadHandler mHandler;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * start() checks isAlive on this thread, so a second start during a running download does
     * nothing.
     */
    private Thread mDownloadThread;

    private String mDownloadUrl;
    /**
     * The last reported percentage, in steps of 5; it is written on the handler's thread and read
     * through getProgress().
     */
    private int mDownloadProgress = 0;

    private RemoteViews views;
    private boolean serviceIsDestroy;

    /**
     * Written by cancel() on the caller's thread and read by the copy loop on the worker thread,
     * hence volatile.
     */
    private volatile boolean cancelUpdate;


    // 版本检测相关
    private Runnable mDownloadRunnable = new Runnable() {

        @Override
        public void run() {
            // The file is saved into a fixed folder under external storage, which is created when
            // missing.
            File file = new File(Environment.getExternalStorageDirectory() + "/xyg");
            TLog.e("down", "Environment 目录： "+file.getPath());
            if (!file.exists()) {
                file.mkdirs();
                TLog.e("down", "Environment 创建： ");
            }
            try {
                File apkFileSave = new File(file, "xianyougu.apk");
                downloadUpdateFile(mDownloadUrl, apkFileSave);
            } catch (Exception e) {
                TLog.e("down", "错误：" + e.toString());
                mHandler.sendEmptyMessage(WHAT_FAIL);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The URL is read only here, so it must be in the binding intent before start() is called.
        mDownloadUrl = intent.getStringExtra(DOWNLOAD_URL);

        TLog.e("down", "============启动 bind URL==========" + mDownloadUrl);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new DownloadBinder();
        // Looper.myLooper() is the thread running onCreate, so messages from the worker thread are
        // handled where views and mNotification are changed.
        mHandler = new DownloadHandler(Looper.myLooper(), this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        serviceIsDestroy = false;
    }

    /**
     * Builds the notification with the progress layout and a tap action that opens MainActivity;
     * start() calls this before the download so views exists for the first progress message.
     */
    private void setUpNotification() {

        mNotification = new Notification();
        mNotification.icon = android.R.drawable.stat_sys_download;
        mNotification.tickerText = getString(R.string.app_name) + "版本更新";

        mNotification.when = System.currentTimeMillis();

        mNotification.defaults = Notification.DEFAULT_LIGHTS;

        views = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
        mNotification.contentView = views;
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        mNotification.contentIntent = contentIntent;

        mNotificationManager.notify(NOTIFY_FLAG, mNotification);

    }

    private void startDownload() {
        // Clears a flag left true by an earlier success or cancel; otherwise the loop would exit
        // at once and report a cancel.
        cancelUpdate = false;
        downloadApk();
    }

    private void downloadApk() {
        mDownloadThread = new Thread(mDownloadRunnable);
        mDownloadThread.start();
    }

    /**
     * Streams the response into saveFile through an 8 KB buffer; the outcome reaches the user
     * through mHandler, not through the returned byte count.
     */
    private long downloadUpdateFile(String downloadUrl, File saveFile) throws IOException {
        int downloadCount = 0;
        int currentSize = 0;
        long totalSize = 0;
        int updateTotalSize = 0;

        HttpURLConnection httpURLConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(downloadUrl);
            TLog.e("down", "============启动 downloadUrl==========" + downloadUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            if (currentSize > 0) {
                httpURLConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
            }
            httpURLConnection.setConnectTimeout(20000);
            httpURLConnection.setReadTimeout(20000);
            // The content length is read before the body; the progress percentage divides by it.
            updateTotalSize = httpURLConnection.getContentLength();
            // A 404 becomes an IOException, so the runnable sends WHAT_FAIL.
            if (httpURLConnection.getResponseCode() == 404) {
                throw new IOException("file not exist");
            }
            is = httpURLConnection.getInputStream();
            fos = new FileOutputStream(saveFile);
            byte[] buffer = new byte[8192]; // 用来临时存放数据,
            int len = 0;
            // The flag is checked before each read, so a cancel takes effect at the next chunk
            // boundary.
            while (!cancelUpdate && (len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                totalSize += len;
                // 进度每增加 5% 通知一次
                if (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) - 5 >= downloadCount) {
                    downloadCount += 5;
                    TLog.e("down", "============ download==========" + downloadCount);
                    Message msg = mHandler.obtainMessage();
                    msg.what = WHAT_PROGRESS;
                    msg.arg1 = downloadCount;
                    mHandler.sendMessage(msg);
                }

            }
            // A stopped loop throws here, so a partial file never produces a success message.
            if (cancelUpdate) {
                throw new IOException("download cancelled");
            }
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_SUCCESS;
            msg.obj = saveFile;
            mHandler.sendMessage(msg);

            // The flag stays set until the next startDownload clears it.
            cancelUpdate = true;

        } finally {
            // The connection and streams are closed on every path; an IOException from close
            // reaches the runnable's catch and is reported as a failure.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
        return totalSize;
    }

    /**
     * This interrupts the worker; the copy loop itself ends through the flag that
     * DownloadBinder.cancel sets just before.
     */
    private void cancelUpdate() {
        if (mDownloadThread != null && mDownloadThread.isAlive()) {
            mDownloadThread.interrupt();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clients can read this through DownloadBinder.serviceIsDestroy().
        serviceIsDestroy = true;
    }

    private class DownloadHandler extends Handler {
        private Context mContext;

        public DownloadHandler(Looper looper, Context context) {
            super(looper);
            this.mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PROGRESS:
                    // arg1 holds the step percentage from downloadUpdateFile, drawn against a
                    // maximum of 100.
                    mDownloadProgress = msg.arg1;
                    views.setTextViewText(R.id.tv_progress, "已下载" + mDownloadProgress + "%");
                    views.setProgressBar(R.id.progressbar, 100,
                            mDownloadProgress, false);
                    mNotification.contentView = views;
                    // Notifying again with the same id redraws the existing notification with the
                    // new views.
                    mNotificationManager.notify(NOTIFY_FLAG, mNotification);

                    break;
                case WHAT_SUCCESS:
                    mDownloadProgress = 0;
                    mNotificationManager.cancel(NOTIFY_FLAG);
                    File apkFile = (File) msg.obj;
                    // Only an APK that passes hasSameSignature goes to the installer; otherwise
                    // the file is deleted and a failure toast is shown.
                    if (hasSameSignature(apkFile)) {
                        installFile(apkFile, mContext);
                    } else {
                        apkFile.delete();
                        ToastUtils.show(UpdateService.this, "更新失败");
                    }
                    // The service stops after every finished download, whether or not the
                    // installer was launched.
                    stopSelf();
                    break;

                case WHAT_FAIL:
                    mNotificationManager.cancel(NOTIFY_FLAG);
                    ToastUtils.show(UpdateService.this, "更新失败");
                    stopSelf();

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * This is the only client API, reached through the IBinder that onBind returns.
     */
    public class DownloadBinder extends Binder {

        public void start() {
            // When no download is running, it resets progress and posts a new notification before
            // starting, so the handler finds views set.
            if (mDownloadThread == null || !mDownloadThread.isAlive()) {
                mDownloadProgress = 0;
                setUpNotification();
                startDownload();
            }

        }

        public void cancel() {

            // The flag is set before the interrupt so the copy loop sees it at its next check,
            // then throws and takes the failure path.
            cancelUpdate = true;
            cancelUpdate();
        }

        public int getProgress() {
            return mDownloadProgress;
        }

        public boolean serviceIsDestroy() {
            return serviceIsDestroy;
        }
    }


    /**
     * Returns false for an unreadable archive, for missing signatures, a different package name or
     * an app that can't be found. Otherwise Arrays.equals compares the signature arrays in order,
     * so the same certificates in another order count as different.
     */
    private boolean hasSameSignature(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installFile(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from a service context rather than
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The APK MIME type lets the system route this VIEW intent to the package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
