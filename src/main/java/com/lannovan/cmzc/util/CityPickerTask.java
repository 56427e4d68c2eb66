/*
 * Loads the province/city/district tree from the bundled city.json asset on a background thread,
 * then shows an address picker on the UI thread or reports an empty result. Callers configure it
 * with the setters and then call execute with zero to three names to preselect. doInBackground
 * stores those names in fields, and showPicker reads them later. The listener set with setCallback
 * receives the picked address, or onEmpty when no provinces were loaded.
 */
package com.lannovan.cmzc.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;

import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;

public class CityPickerTask extends AsyncTask<String, Void, ArrayList<Province>> {
    /**
     * Receives picker results; the empty branch of showPicker calls onEmpty on it directly, so it
     * must be set before execute.
     */
    private OnCityLoadListener callback;
    /**
     * Used both to open the asset file and as the picker's host, so it must still be alive when
     * loading finishes.
     */
    private Activity activity;
    /**
     * Preselected names; any that execute leaves out stay empty strings.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    private boolean linkageEnabled = false;
    private boolean twoColumns = false;
    private ProgressDialog progressDialog;

    public CityPickerTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 是否联级
     *
     * @param linkageEnabled 是否联级
     */
    public void setLinkageEnabled(boolean linkageEnabled) {
        this.linkageEnabled = linkageEnabled;
    }

    /**
     * 是否双列（省市）
     *
     * @param twoColumns 是否双列
     */
    public void setTwoColumns(boolean twoColumns) {
        this.twoColumns = twoColumns;
    }

    /**
     * 数据加载回调
     *
     * @param callback 数据加载回调
     */
    public void setCallback(OnCityLoadListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ArrayList<Province> doInBackground(String... strings) {
        if (strings != null) {
            // The argument count picks how many levels are preselected; more than three names,
            // like none, preselects nothing.
            switch (strings.length) {
                case 1:
                    // 预选的省
                    this.province = strings[0];
                    break;
                case 2:
                    // 预选的省、市
                    this.province = strings[0];
                    this.city = strings[1];
                    break;
                case 3:
                    // 预选的省、市、区
                    this.province = strings[0];
                    this.city = strings[1];
                    this.district = strings[2];
                    break;
                default:
                    break;
            }
        }
        ArrayList<Province> provinceList = new ArrayList<>();
        // Only IOException is caught, and it leaves the list empty, which later leads to onEmpty
        // instead of a picker.
        try {
            // 解析数据
            String json = ConvertUtils.toString(this.activity.getAssets().open("city.json"));
            provinceList.addAll(JSON.parseArray(json, Province.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return provinceList;
    }

    @Override
    protected void onPostExecute(ArrayList<Province> provinces) {
        // 显示选择器
        showPicker(provinces);
    }

    /**
     * 显示选择器
     *
     * @param provinces 省列表
     */
    protected void showPicker(ArrayList<Province> provinces) {
        if (provinces.size() > 0) {
            AddressPicker picker = new AddressPicker(this.activity, provinces);
            // A true linkageEnabled hides the province column, and a true twoColumns hides the
            // county column.
            picker.setHideProvince(linkageEnabled);
            picker.setHideCounty(twoColumns);
            // The weights add up to one in both layouts, e.g. 0.25 + 0.375 + 0.375 for three
            // columns.
            if (twoColumns) {
                // 两列时的列宽比例
                picker.setColumnWeight(1f / 3, 2f / 3);
            } else {
                // 三列时的列宽比例
                picker.setColumnWeight(0.25f, 0.375f, 0.375f);
            }
            picker.setSelectedItem(province, city, district);
            picker.setOnAddressPickListener(this.callback);
            // 设置颜色样式
            picker.setCancelTextColor(Color.parseColor("#999999"));
            picker.setSubmitTextColor(Color.parseColor("#fd5a00"));
            picker.setPressedTextColor(Color.parseColor("#fd5a00"));

            picker.setTextColor(Color.parseColor("#666666"));
            picker.setTopLineColor(Color.parseColor("#fd5a00"));
            picker.setDividerColor(Color.parseColor("#fd5a00"));

            picker.show();
        } else {
            this.callback.onEmpty();
        }
    }

    public interface OnCityLoadListener extends AddressPicker.OnAddressPickListener {

        void onEmpty();
    }
}
