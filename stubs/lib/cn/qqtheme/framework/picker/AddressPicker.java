// Stand-in for AndroidPicker 1.5 (cn.qqtheme.framework), not served by Maven Central: the address picker over the bundled city.json.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A bottom dialog with province, city and county lists (province or county column can be hidden);
 * the confirm button hands the rows picked to the listener (county null when hidden or absent).
 */
public class AddressPicker {
    private static final int OTHER_ROW_COLOR = 0xFFBBBBBB;

    private final Activity activity;
    private final ArrayList<Province> provinces;
    private boolean hideProvince;
    private boolean hideCounty;
    private float[] columnWeights = {1f, 1f, 1f};
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedCounty = "";
    private OnAddressPickListener listener;
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private int pressedTextColor = Color.GRAY;
    private int textColor = Color.BLACK;
    private int topLineColor = Color.LTGRAY;
    private int dividerColor = Color.LTGRAY;
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setColumnWeight(float first, float second) {
        columnWeights = new float[]{first, second};
    }

    public void setColumnWeight(float first, float second, float third) {
        columnWeights = new float[]{first, second, third};
    }

    /** Names of the rows shown first; a name not found selects the first row. */
    public void setSelectedItem(String province, String city, String county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setPressedTextColor(int color) {
        pressedTextColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void show() {
        provinceIndex = indexOf(provinces, selectedProvince);
        cityIndex = indexOf(cities(), selectedCity);
        countyIndex = indexOf(counties(), selectedCounty);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(12);

        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = button("取消", cancelTextColor);
        TextView submit = button("确定", submitTextColor);
        cancel.setPadding(pad, pad, pad, pad);
        submit.setPadding(pad, pad, pad, pad);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        View topLine = new View(activity);
        topLine.setBackgroundColor(topLineColor);

        final Column provinceColumn = new Column();
        final Column cityColumn = new Column();
        final Column countyColumn = new Column();
        provinceColumn.view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceIndex = position;
                cityIndex = 0;
                countyIndex = 0;
                provinceColumn.set(provinces, provinceIndex);
                cityColumn.set(cities(), cityIndex);
                countyColumn.set(counties(), countyIndex);
            }
        });
        cityColumn.view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityIndex = position;
                countyIndex = 0;
                cityColumn.set(cities(), cityIndex);
                countyColumn.set(counties(), countyIndex);
            }
        });
        countyColumn.view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                countyIndex = position;
                countyColumn.set(counties(), countyIndex);
            }
        });
        provinceColumn.set(provinces, provinceIndex);
        cityColumn.set(cities(), cityIndex);
        countyColumn.set(counties(), countyIndex);

        LinearLayout columns = new LinearLayout(activity);
        List<Column> shown = new ArrayList<>();
        if (!hideProvince) {
            shown.add(provinceColumn);
        }
        shown.add(cityColumn);
        if (!hideCounty) {
            shown.add(countyColumn);
        }
        for (int i = 0; i < shown.size(); i++) {
            float weight = i < columnWeights.length ? columnWeights[i] : 1f;
            columns.addView(shown.get(i).view, new LinearLayout.LayoutParams(0, dp(200), weight));
        }

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(topLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(columns);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                List<County> counties = counties();
                County county = hideCounty || counties.isEmpty() ? null : counties.get(countyIndex);
                listener.onAddressPicked(provinces.get(provinceIndex), cities().get(cityIndex), county);
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private List<City> cities() {
        return provinces.get(provinceIndex).getCities();
    }

    private List<County> counties() {
        List<City> cities = cities();
        return cities.isEmpty() ? Collections.<County>emptyList() : cities.get(cityIndex).getCounties();
    }

    private static int indexOf(List<? extends Area> areas, String name) {
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).getAreaName().equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private TextView button(String text, int color) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedTextColor, color}));
        return button;
    }

    private int dp(int value) {
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** One list column; the picked row is drawn in the text colour, the others lighter. */
    private class Column extends BaseAdapter {
        /**
         * Each column in this stub is a plain ListView where a tap on a row moves the selection,
         * whereas AndroidPicker's address picker shows its columns as scrolling wheels.
         */
        final ListView view = new ListView(activity);
        List<? extends Area> items = Collections.emptyList();
        int selected;

        Column() {
            view.setDivider(new ColorDrawable(dividerColor));
            view.setDividerHeight(1);
            view.setAdapter(this);
        }

        void set(List<? extends Area> items, int selected) {
            this.items = items;
            this.selected = selected;
            notifyDataSetChanged();
            view.setSelection(selected);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(activity);
                row.setGravity(Gravity.CENTER);
                row.setPadding(0, dp(10), 0, dp(10));
                row.setTextSize(15);
            }
            row.setText(items.get(position).getAreaName());
            row.setTextColor(position == selected ? textColor : OTHER_ROW_COLOR);
            return row;
        }
    }
}
