/*
 * Checks how the document fragment builds paged request urls from the channel url in its
 * arguments, for a folder url and for one ending in documents.json.
 */
package com.calbedor.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TRSDocumentFragmentTest {

	/** Pages are documents.json, documents_N.json beside a channel url that names the folder or its documents.json. */
	@Test
	public void documentsJsonSuffixRule() {
		// Both spellings must give identical pages: index 0 has no suffix, while index 2 inserts
		// _2 before .json.
		for (String url : new String[] { "http://h/ch/", "http://h/ch/documents.json" }) {
			TRSDocumentFragment f = new TRSDocumentFragment();
			Bundle args = new Bundle();
			args.putSerializable(AbsUrlFragment.EXTRA_URL, url);
			f.setArguments(args);
			assertEquals("http://h/ch/documents.json", f.getRequestUrl(0));
			assertEquals("http://h/ch/documents_2.json", f.getRequestUrl(2));
		}
	}
}
