/*
 * Runs the first-use guide: four pages in a ViewPager with one dot indicator per page. onCreate
 * inflates the pages and the root layout, builds the dots, sets the content view, then attaches
 * the adapter and page listener. Selecting the last page shows the enter button. The button stores
 * the guide flag, opens MainActivity and finishes this screen. The pages list is shared by the
 * adapter and by the indicator array sized from it, so dots and pages stay in step.
 */
package com.lannovan.cmzc.act.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.act.BaseActivity;
import com.lannovan.cmzc.act.MainActivity;
import com.lannovan.cmzc.util.DensityUtil;
import com.lannovan.cmzc.util.SharedPrefs;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager; 
    private ArrayList<View> pageViews; 
    private ImageView indicatorView; 
    private ImageView[] indicators; 

    private ViewGroup rootView; 
    private ViewGroup indicatorContainer;

    private Button enterButton;
    
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        LayoutInflater inflater = getLayoutInflater(); 
        // The order of these adds is the page order, and the list size sets both the adapter count
        // and the number of dots.
        pageViews = new ArrayList<View>();
        pageViews.add(inflater.inflate(R.layout.layout_guide1, null)); 
        pageViews.add(inflater.inflate(R.layout.layout_guide2, null)); 
        pageViews.add(inflater.inflate(R.layout.layout_guide3, null)); 
        pageViews.add(inflater.inflate(R.layout.layout_guide4, null)); 

        // 创建存储imageview的数组 
        indicators = new ImageView[pageViews.size()]; 

        // Inflated with no parent and passed to setContentView later, so child views are looked up
        // on rootView rather than through the activity.
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_guide, null);
        indicatorContainer = (ViewGroup) rootView.findViewById(R.id.viewGroup);
        viewPager = (ViewPager) rootView.findViewById(R.id.guidePages);

        // 创建imageview并添加到指示器容器上 
        for (int i = 0; i < pageViews.size(); i++) { 
            indicatorView = new ImageView(this); 
            // Each dot is a 12dp square with 5dp left and right margins, converted to pixels for
            // the screen density.
            int viewLength = DensityUtil.dpToPx(this, 12.0F);
            int viewMargin = DensityUtil.dpToPx(this, 5.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewLength, viewLength);
            params.setMargins(viewMargin, 0, viewMargin, 0);
            indicatorView.setLayoutParams(params);
            indicators[i] = indicatorView; 

            //将第一个指示点亮
            if (i == 0) { 
                // The first dot starts selected because page 0 shows first and onPageSelected is
                // not fired for the starting page.
                indicators[i].setBackgroundResource(R.mipmap.guide_indicater_selected); 
            } else { 
                indicators[i].setBackgroundResource(R.mipmap.guide_indicater_normal); 
            }

            indicatorContainer.addView(indicators[i]); 
        } 
        
        setContentView(rootView); 
        // The button's starting visibility comes from the layout; afterwards onPageSelected sets
        // it on every page change.
        enterButton = (Button) rootView.findViewById(R.id.btn_enter);
        enterButton.setOnClickListener(this);
        //设置适配器数据 
        viewPager.setAdapter(new GuidePagerAdapter()); 
        //设置页面滚动监听器 
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    } 

    private void saveFirstGuideFlag() {
        // Stores true under this key when the user leaves the guide through the enter button.
        SharedPrefs.putBoolean(this, "sharedpreference_is_first_guide", true);
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override 
        public void onPageScrollStateChanged(int state) { 
        } 

        @Override 
        public void onPageScrolled(int position, float positionOffset, 
                int positionOffsetPixels) { 
        } 

        /**
         * Every dot is reset on each selection: for position 2, dot 2 becomes selected and dots 0,
         * 1 and 3 become normal.
         */
        @Override 
        public void onPageSelected(int position) { 
            //循环重置背景 
            for (int i = 0; i < indicators.length; i++) { 
                indicators[position].setBackgroundResource(R.mipmap.guide_indicater_selected); 
                if (position != i) { 
                    indicators[i].setBackgroundResource(R.mipmap.guide_indicater_normal); 
                }
            } 

            // With four pages the last index is 3, so the button is visible only on the fourth
            // page and hidden when the user swipes back.
            if (position == indicators.length - 1) {
                enterButton.setVisibility(View.VISIBLE);
            } else {
                enterButton.setVisibility(View.GONE);
            }
        } 

    } 

    class GuidePagerAdapter extends PagerAdapter { 

        /**
         * Removes the same cached view that instantiateItem added for this position, so each page
         * view has at most one parent.
         */
        @Override 
        public void destroyItem(View container, int position, Object object) { 
            ((ViewPager) container).removeView(pageViews.get(position)); 
        } 

        @Override 
        public void finishUpdate(View container) { 
        } 

        @Override 
        public int getCount() { 
            return pageViews.size(); 
        } 

        /**
         * Adds the cached page view and returns it as the page key, which isViewFromObject matches
         * by identity.
         */
        @Override 
        public Object instantiateItem(View container, int position) { 
            ((ViewPager) container).addView(pageViews.get(position));

            return pageViews.get(position); 
        } 

        @Override 
        public boolean isViewFromObject(View view, Object object) { 
            return view == object; 
        } 

        @Override 
        public void startUpdate(View container) {
        } 

        /**
         * The superclass returns POSITION_UNCHANGED, so pages are never recreated after
         * notifyDataSetChanged.
         */
        @Override 
        public int getItemPosition(Object object) { 
            return super.getItemPosition(object); 
        } 

        @Override 
        public void restoreState(Parcelable state, ClassLoader loader) { 
        } 

        /**
         * Returns no saved state, and restoreState ignores whatever it is given.
         */
        @Override 
        public Parcelable saveState() { 
            return null; 
        } 

    } 

	@Override
	public void onClick(View v) {
		// Only the enter button is handled. It saves the flag before leaving, and finish removes
		// the guide so Back from the main screen does not return to it.
		switch (v.getId()) {
		case R.id.btn_enter:
			saveFirstGuideFlag();
			startActivity(new Intent(GuideActivity.this, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
		
	}

}
