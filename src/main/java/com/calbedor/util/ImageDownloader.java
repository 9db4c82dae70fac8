/*
 * Shows an image in an ImageView: Builder picks the option type (DEFAULT_PIC unless set), build
 * fixes the URL and view, and start hands them to the process-wide ImageLoader.
 */
package com.calbedor.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows an image URL (http or file://) in an ImageView through Universal-Image-Loader.
 */
public class ImageDownloader {
	/** DEFAULT_PIC is cached; SEC_CODE_PIC (a captcha) is fetched anew each time. */
	public enum OptionsType {
		DEFAULT_PIC, SEC_CODE_PIC
	}

	private final OptionsType mType;
	private final String mUrl;
	private final ImageView mView;

	private ImageDownloader(OptionsType type, String url, ImageView view) {
		mType = type;
		mUrl = url;
		mView = view;
	}

	public void start() {
		ImageLoader loader = ImageLoader.getInstance();
		// The ImageLoader singleton is set up on first use with the default configuration, built
		// from the application context rather than the view's own.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(mView.getContext().getApplicationContext()));
		}
		// One flag drives both caches, so a type is either cached in memory and on disk or in
		// neither.
		boolean cache = mType == OptionsType.DEFAULT_PIC;
		loader.displayImage(mUrl, mView, new DisplayImageOptions.Builder().cacheInMemory(cache)
				.cacheOnDisk(cache).build());
	}

	public static class Builder {
		private OptionsType mType = OptionsType.DEFAULT_PIC;

		public Builder setOptionsType(OptionsType type) {
			mType = type;
			return this;
		}

		public ImageDownloader build(String url, ImageView view) {
			return new ImageDownloader(mType, url, view);
		}
	}
}
