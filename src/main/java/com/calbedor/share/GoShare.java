/*
 * Sends an ACTION_SEND text intent whose subject is the title and whose text joins the non-empty
 * title, text and link with newlines, shown in a chooser titled with the title.
 */
package com.calbedor.share;

import android.content.Context;
import android.content.Intent;

/**
 * Shares an entry through Android's own share sheet: the title, the text and the link.
 */
public class GoShare {
	private final Context mContext;
	private final String mTitle;
	private final String mText;
	private final String mUrl;

	public GoShare(Context context, String title, String text, String imageUrl, String url) {
		mContext = context;
		mTitle = title;
		mText = text;
		// The link falls back to the image URL when url is null.
		mUrl = url != null ? url : imageUrl;
	}

	public void shareStart() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { mTitle, mText, mUrl }) {
			if (part != null && part.length() > 0) {
				// The newline goes only between parts: title T, empty text and url U give T\nU.
				text.append(text.length() > 0 ? "\n" : "").append(part);
			}
		}
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		Intent chooser = Intent.createChooser(send, mTitle);
		// NEW_TASK lets a non-activity context start the chooser.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(chooser);
	}
}
