/*
 * Shows a focusable dropdown list of TitleMenuItem rows under an anchor view and reports which row
 * is tapped. Items are collected in a list; addItem and clearItems only mark the adapter stale,
 * and showAtAnchor rebuilds it before showing, so changes made while the popup is open appear on
 * the next show. A tap dismisses the popup, then calls the listener with the item and its
 * position.
 */
package com.lannovan.cmzc.widget.titlemenu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovan.cmzc.R;

import java.util.ArrayList;

/**
 * Popup Menu
 */
public class TitleMenuPopup extends PopupWindow {
    private Context context;

    protected final int margin = 10;

    private Rect anchorRect = new Rect();
    private final int[] location = new int[2];
    /**
     * NO_GRAVITY is treated as top-left, so the x and y given to showAtLocation act as screen
     * coordinates.
     */
    private int gravity = Gravity.NO_GRAVITY;

    /**
     * Read once from the default display at construction and not updated afterwards.
     */
    private int screenWidth;
    private int screenHeight;

    private ArrayList<TitleMenuItem> items = new ArrayList<TitleMenuItem>();
    private ItemSelectListener itemSelectListener;

    private ListView listView;

    /**
     * True when items have changed since the adapter was last built; it starts false, so if no
     * items are added, no adapter is ever set.
     */
    private boolean adapterDirty;

    /**
     * Menu Item Select Callback Interface
     */
    public static interface ItemSelectListener {
        public void onItemSelected(TitleMenuItem item, int position);
    }

    public TitleMenuPopup(final Context context, final int width, final int height) {
        this.context = context;

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        setWidth(width);
        setHeight(height);

        // A non-null background lets PopupWindow dismiss on outside touches and the back key on
        // older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(this.context).inflate(R.layout.layout_title_popup, null));

        setAnimationStyle(R.style.AnimHead);

        initList();

    }

    public TitleMenuPopup(final Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initList() {
        listView = (ListView) getContentView().findViewById(R.id.title_list);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes items directly, because the adapter maps each position
                // to items in the same order.
                dismiss();
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(items.get(position), position);
                }
            }
        });
    }

    /**
     * Show a popup at a anchor view
     */
    public void showAtAnchor(View anchor) {

        anchor.getLocationOnScreen(location);
        // Anchor bounds in screen coordinates; only the bottom edge is used below.
        anchorRect.set(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // Rebuilding here rather than in addItem means a batch of additions costs only one
        // rebuild.
        if (adapterDirty) {
            refreshAdapter();
        }

        //横坐标取屏幕宽度减去popup宽度的一半
        showAtLocation(anchor, gravity,screenWidth-getWidth()/2,
                anchorRect.bottom - context.getResources().getDimensionPixelSize(R.dimen.len_25));
    }

    private void refreshAdapter() {
        adapterDirty = false;

        // A new adapter is set each time, so the list re-reads items from scratch.
        listView.setAdapter(new BaseAdapter() {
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
                // Rows are recycled: a convertView passed in by the list is reused, and only its
                // text and icon are replaced.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_title_menu_popup, parent, false);
                }
                TextView title = (TextView) convertView.findViewById(R.id.tv_title);
                ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);

                TitleMenuItem item = items.get(position);
                if (item != null) {
                    title.setText(item.title);
                    icon.setImageResource(item.iconRes);
                }
                return convertView;
            }
        });
    }

    /**
     * Add a menu item
     */
    public void addItem(TitleMenuItem item) {
        if (item != null) {
            items.add(item);
            adapterDirty = true;
        }
    }

    /**
     * Clear all menu items
     */
    public void clearItems() {
        // Clearing an already empty list leaves the flag alone, so no rebuild is triggered.
        if (!items.isEmpty()) {
            items.clear();
            adapterDirty = true;
        }
    }

    /**
     * Get a menu item by position
     */
    public TitleMenuItem getItem(int position) {
        // Out-of-range positions, including negative ones, return null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Set a callback listener for item
     */
    public void setItemSelectListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

}
