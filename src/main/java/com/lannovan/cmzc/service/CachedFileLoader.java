/*
 * getCachedUri turns a remote url into a local file Uri, downloading only on the first request and
 * afterwards returning the same file without any network access. It blocks on the network, so it
 * has to be called off the main thread.
 */
package com.lannovan.cmzc.service;

import android.net.Uri;

import com.lannovan.cmzc.XJBApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载远程文件到缓存目录，已缓存的直接返回本地 Uri（须在子线程调用）
 */
public class CachedFileLoader {

    public Uri getCachedUri(String url) throws IOException {
        File dir = new File(XJBApplication.getIns().getCacheDir(), "files");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Names the file after the decimal hashCode of the url, so the same url always maps to the
        // same file; a negative hash gives a name that starts with '-'.
        File file = new File(dir, String.valueOf(url.hashCode()));
        if (!file.exists()) {
            // Writes to a .tmp file and renames it only after the copy completes, so a
            // half-written download never sits under the final name where a later call would take
            // it as cached.
            File temp = new File(dir, file.getName() + ".tmp");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            connection.disconnect();
            temp.renameTo(file);
        }
        return Uri.fromFile(file);
    }
}
