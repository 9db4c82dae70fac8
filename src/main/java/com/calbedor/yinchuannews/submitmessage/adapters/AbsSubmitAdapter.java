/*
 * Binds SubmitMessageItem rows for layouts that may hold any subset of picture, avatar, nick,
 * date, title and content views, filling each view only if the layout has it. The first picture
 * decides the img view's size. Its width comes from the first measured row and is kept in imgWidth
 * for all later rows, while its height follows the picture's aspect ratio. Subclasses only choose
 * the row layout.
 */
package com.calbedor.yinchuannews.submitmessage.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.util.ImageDownloader;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.submitmessage.types.SubmitMessageItem;

public abstract class AbsSubmitAdapter extends AbsListAdapter {

	/**
	 * 0 means no row has been measured yet; once set it is reused for every row, so all img views
	 * are taken to share one width.
	 */
	private int imgWidth = 0;

	public AbsSubmitAdapter(Context context) {
		super(context);
	}

	@Override
	public void updateView(View view, int position, View convertView, ViewGroup parent) {
		super.updateView(view, position, convertView, parent);

		final ImageView img = (ImageView) view.findViewById(R.id.img);
		ImageView avatar = (ImageView) view.findViewById(R.id.avatar);

		TextView nick = (TextView) view.findViewById(R.id.nick);
		TextView date = (TextView) view.findViewById(R.id.date);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView content = (TextView) view.findViewById(R.id.content);

		SubmitMessageItem item = (SubmitMessageItem) getItem(position);

		final SubmitMessageItem.PictureInfo info;

		// Only the first picture is shown; items without pictures clear img back to its layout size.
		if (img != null && item.getPictureList().size() > 0) {
			info = item.getPictureList().get(0);
			// The first row posts a task to read the width after layout, since before that it may
			// still be 0; later rows are sized at once.
			if (imgWidth == 0) {
				img.post(new Runnable() {

					@Override
					public void run() {
						imgWidth = img.getWidth();
						setImageLayoutParams(img, info.width, info.height);
					}
				});
			} else {
				setImageLayoutParams(img, info.width, info.height);
			}
			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(info.url, img).start();
		} else if (img != null) {
			// A recycled row may carry a fixed size from an earlier picture, so it is reset to
			// full width and natural height.
			img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(null, img).start();
		}

		if (nick != null) {
			nick.setText(item.getNick());
		}

		if (date != null) {
			date.setText(item.getDate());
		}

		if (avatar != null) {
			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(item.getAvatar(), avatar)
					.start();
		}

		if (title != null) {
			title.setText(item.getTitle());
		}

		if (content != null) {
			// Content is treated as HTML; the raw string is shown only if parsing yields null.
			CharSequence fromHtml = Html.fromHtml(item.getContent());
			content.setText(fromHtml == null ? item.getContent() : fromHtml);
		}
	}

	/**
	 * Keeps the picture's aspect ratio at the recorded width. A 720-wide view with a
	 * 1000×500 picture gets height 360. The params are LinearLayout ones, so the parent must be a
	 * LinearLayout.
	 */
	private void setImageLayoutParams(ImageView img, int pictureWidth, int pictureHeight) {
		float scaledWidth = this.imgWidth;
		// Float maths keeps the fraction: a 700-wide view and a 300×200 picture give 466.67,
		// rounded to 467.
		float scaledHeight = scaledWidth / pictureWidth * pictureHeight;
		int width = Math.round(scaledWidth);
		int height = Math.round(scaledHeight);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

		img.setLayoutParams(layoutParams);
	}

}
