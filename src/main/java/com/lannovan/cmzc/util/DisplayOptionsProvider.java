/*
 * Shares one image-loader display configuration that uses a given drawable as the placeholder
 * while loading, for an empty URI and on failure. Only the options for the most recently requested
 * drawable id are kept.
 */
package com.lannovan.cmzc.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class DisplayOptionsProvider {
	public static DisplayOptionsProvider INSTANCE = new DisplayOptionsProvider();
	DisplayImageOptions options = null;
	int cachedResId = 0;
	
	public static DisplayOptionsProvider getInstance() {
		return INSTANCE;
	}
	
	public DisplayImageOptions getOptions(int drawableId) {
		// A one-entry cache: asking for A, A, B, A builds options three times, since B replaces A.
		if (options != null && cachedResId == drawableId) {
			return options;
		} else {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(drawableId)
					.showImageForEmptyUri(drawableId)
					.showImageOnFail(drawableId).resetViewBeforeLoading(false)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(false)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.displayer(new SimpleBitmapDisplayer()).build();
			cachedResId = drawableId;
			return options;
		}
	}
}
