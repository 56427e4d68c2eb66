/*
 * Feeds a ViewPager with one ImageView per Post, loading each post's URL or showing a placeholder.
 * Tapping a page sends the handler given at construction a Message with what set to 1 and the
 * tapped Post as obj. instantiateItem adds each page to the pager and tags it with its position.
 * destroyItem finds the page to remove by that tag, and isViewFromObject relies on instantiateItem
 * returning the view itself. No pager state is saved or restored.
 */
package com.lannovan.cmzc.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannovan.cmzc.R;
import com.lannovan.cmzc.XJBApplication;
import com.lannovan.cmzc.bean.Post;

import java.util.List;

public class PostImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<Post> posts;
    /**
     * Receives the click messages; what 1 is interpreted by whoever owns this handler.
     */
    private Handler handler;

    public PostImagePagerAdapter(Context context, List<Post> posts, Handler handler) {
        this.context = context;
        this.posts = posts;
        this.handler = handler;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final ViewPager viewPager = (ViewPager) container;
        final ImageView imageView = new ImageView(context);
        // The placeholder background stays behind the image while the loader fetches it.
        imageView.setBackgroundResource(R.mipmap.image_empty);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        String imageUrl = posts.get(position).getUrl();
        // A null or empty URL skips the loader and shows the placeholder directly.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(R.mipmap.image_empty);
        } else {
            XJBApplication.getIns().display(imageUrl, imageView, R.mipmap.image_empty);
        }
        imageView.setTag(position);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Post is looked up again at click time from the captured position rather than
                // cached when the page is built.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = posts.get(position);
                handler.sendMessage(msg);
            }
        });

        // ViewPager only tracks the returned key object, so the page must be added to the
        // container here to appear.
        viewPager.addView(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        // Pages are tagged with their position in instantiateItem
        viewPager.removeView(viewPager.findViewWithTag(position));
    }

    @Override
    public void finishUpdate(ViewGroup container) {

    }

    @Override
    public int getCount() {
        // Unlike the list adapters, posts must be non-null here.
        return posts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the ImageView itself, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null tells the pager there is no adapter state to persist.
        return null;
    }
}
