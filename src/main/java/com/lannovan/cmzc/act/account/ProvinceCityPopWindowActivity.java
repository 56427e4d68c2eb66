/*
 * Single-choice list for picking a province, or a city within a given province, from
 * AreaDataManager's data. The launch intent supplies the mode, the province code and a
 * currentIndex that pre-checks a row. Tapping a row finishes with RESULT_PROVINCE or RESULT_CITY
 * and an intent carrying that row's index, code and name. A touch reaching onTouchEvent closes the
 * screen without setting a result.
 */
package com.lannovan.cmzc.act.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.data.AreaDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择开户行所在省份（isCity 为 false）或该省的城市（isCity 为 true，provinceCode 为省份代码）
 */
public class ProvinceCityPopWindowActivity extends BaseActivity {

    private boolean isCity;
    /**
     * Starts as an empty list, so in city mode a province code that matches nothing shows no rows.
     */
    private List<AreaDataManager.Area> areas = new ArrayList<AreaDataManager.Area>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_choice_list);
        isCity = getIntent().getBooleanExtra("isCity", false);
        List<AreaDataManager.Area> provinces = AreaDataManager.getInstance(this).getProvinces();
        if (!isCity) {
            areas = provinces;
        } else {
            String provinceCode = getIntent().getStringExtra("provinceCode");
            for (AreaDataManager.Area province : provinces) {
                // The loop does not stop at a match, so if two provinces shared a code, the last
                // one would be used.
                if (province.getCode().equals(provinceCode)) {
                    areas = province.getChildren();
                }
            }
        }
        List<String> names = new ArrayList<String>();
        for (AreaDataManager.Area area : areas) {
            names.add(area.getName());
        }

        ListView listView = (ListView) findViewById(R.id.lv);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        int currentIndex = getIntent().getIntExtra("currentIndex", -1);
        // An index outside 0..size-1, including the -1 default, leaves no row checked.
        if (currentIndex >= 0 && currentIndex < names.size()) {
            listView.setItemChecked(currentIndex, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into areas because names was built from areas in the
                // same order.
                AreaDataManager.Area area = areas.get(position);
                Intent intent = new Intent(ProvinceCityPopWindowActivity.this, WithdrawActivity.class);
                // Returned as currentIndex, the same extra this screen reads on launch to
                // pre-check a row.
                intent.putExtra("currentIndex", position);
                if (isCity) {
                    intent.putExtra("cityCode", area.getCode());
                    intent.putExtra("cityName", area.getName());
                    setResult(WithdrawActivity.RESULT_CITY, intent);
                } else {
                    intent.putExtra("provinceCode", area.getCode());
                    intent.putExtra("provinceName", area.getName());
                    setResult(WithdrawActivity.RESULT_PROVINCE, intent);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
