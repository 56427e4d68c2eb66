/*
 * Keeps one process-wide instance that reads the nested province, city and district tree from
 * JSON. getProvinces reads the copy in the app's files directory when it exists and falls back to
 * the bundled raw resource otherwise. saveData writes any stream into that directory, so a later
 * getProvinces finds it only if the caller passes FILE_NAME and FILE_PATH.
 */
package com.lannovan.cmzc.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannovan.cmzc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区数据：首次启动时从 R.raw.province 复制到应用文件目录，选择省份、城市时从中读取
 */
public class AreaDataManager {

    public static final String FILE_NAME = "province.json";
    // 应用文件目录下的子目录
    public static final String FILE_PATH = "area";

    /**
     * Created lazily by getInstance, then shared by every caller for the rest of the process.
     */
    private static AreaDataManager instance;
    private final Context context;

    /**
     * 省、市、区县：code 为行政区划代码，children 为下一级
     */
    public static class Area {
        private String code;
        private String name;
        private List<Area> children;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public List<Area> getChildren() {
            // When a level has no children, this returns a fresh empty list each time, and that
            // list is not stored back into the area.
            return children == null ? new ArrayList<Area>() : children;
        }
    }

    private AreaDataManager(Context context) {
        // Keeps the application context so the shared instance does not hold on to whichever
        // activity asked for it first.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads calling first at the same time cannot create two instances.
     */
    public static synchronized AreaDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new AreaDataManager(context);
        }
        return instance;
    }

    public void saveData(InputStream in, String fileName, String filePath) {
        File dir = new File(context.getFilesDir(), filePath);
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 全部省份，每个省带其城市（城市带区县）；未复制过数据文件时读 R.raw.province
     */
    public List<Area> getProvinces() {
        // Resolves to files/area/province.json, the same place saveData writes to when given
        // FILE_NAME and FILE_PATH.
        File file = new File(new File(context.getFilesDir(), FILE_PATH), FILE_NAME);
        try {
            InputStream in = file.exists() ? new FileInputStream(file)
                    : context.getResources().openRawResource(R.raw.province);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            // Gson fills the private code, name and children fields by their names; a JSON syntax
            // error is unchecked and is not caught by the IOException handler below.
            List<Area> provinces = new Gson().fromJson(reader, new TypeToken<List<Area>>() {
            }.getType());
            reader.close();
            return provinces;
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<Area>();
        }
    }
}
