/*
 * The binder and the worker thread share the callback, the url and the volatile canceled flag.
 * start runs download on its own thread, and every callback delivery and the final cleanup are
 * posted back to the main Looper. The caller must set the url before start, because the thread
 * reads downloadUrl only when it begins to run.
 */
package com.lannovan.cmzc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.lannovan.cmzc.XJBApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包：VersionUpdateActivity 先启动再绑定，经 UpdateBinder 控制；进度（Integer 百分比）与
 * "finish" 在主线程交给 ResultCallback。下载完成后打开安装界面；结束（完成、取消或失败）时清除 app 的下载标记。
 */
public class UpdateService extends Service {

    private final UpdateBinder binder = new UpdateBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultCallback callback;
    private String downloadUrl;
    private Thread downloadThread;
    /**
     * Volatile because cancel sets it through the binder while the worker loop reads it on every
     * chunk.
     */
    private volatile boolean canceled;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class UpdateBinder extends Binder {

        public void setCallback(ResultCallback resultCallback) {
            callback = resultCallback;
        }

        public void setDownloadUrl(String url) {
            downloadUrl = url;
        }

        /** 已在下载时只换回调，下载照常进行 */
        public void start() {
            // Refuses to start a second thread while one is still running, so two downloads never
            // write the same file.
            if (downloadThread != null && downloadThread.isAlive()) {
                return;
            }
            // Reset before the new thread starts, so an earlier cancel does not stop the next
            // download at once.
            canceled = false;
            downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    download(downloadUrl);
                }
            }, "update-download");
            downloadThread.start();
        }

        public void cancel() {
            canceled = true;
        }

        /** 删除未下完的安装包 */
        public void cleanUp() {
            apkFile().delete();
        }

        public boolean isCanceled() {
            return canceled;
        }
    }

    private File apkFile() {
        return new File(new File(getCacheDir(), "update"), "update.apk");
    }

    private void download(String url) {
        File file = apkFile();
        file.getParentFile().mkdirs();
        boolean failed = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // -1 when the server sends no length; then total is not above 0 and every progress
            // update reports 0.
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            long loaded = 0;
            int percent = -1;
            // Checks canceled before each read, so a cancel stops the loop after at most one more
            // 4096-byte chunk.
            while (!canceled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                loaded += read;
                // Uses a long so the multiply cannot overflow: 30,000,000 bytes times 100 already
                // exceeds the int maximum; for example, 500,000 of 2,000,000 gives 25.
                int now = total > 0 ? (int) (loaded * 100 / total) : 0;
                // Posts only when the whole percent changes, so there are at most 101 progress
                // posts instead of one per chunk.
                if (now != percent) {
                    percent = now;
                    deliver(now);
                }
            }
            out.close();
            in.close();
            connection.disconnect();
        } catch (IOException e) {
            failed = true;
        }
        // A download is done only when it neither failed nor was canceled; a failure still counts
        // as ended, while a cancel ends silently.
        final boolean done = !failed && !canceled;
        final boolean ended = !canceled;
        if (!done) {
            file.delete();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clears the app download flag on every outcome, including a cancel.
                XJBApplication.getIns().setDownload(false);
                if (done) {
                    installApk();
                }
                // After a cancel no "finish" is sent and the service does not stop itself.
                if (ended) {
                    deliver("finish");
                    stopSelf();
                }
            }
        });
    }

    private void deliver(final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check runs when the post executes, so results delivered before
                // setCallback, or after the callback is cleared, are dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider", and it must match the provider
        // declared in the manifest or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile()),
                "application/vnd.android.package-archive");
        // NEW_TASK is needed because the activity is started from a Service, and the read grant
        // lets the installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
