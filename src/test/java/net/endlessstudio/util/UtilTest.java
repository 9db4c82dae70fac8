/*
 * Checks that Util.getString reads raw resources, assets and HTTP documents, the HTTP ones from
 * the test server, and throws IOException for a page that server lacks.
 */
package net.endlessstudio.util;

import static com.calbedor.testing.TestSupport.server;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/** raw://, assets:// and http (through the proxy setting) each read their document; a missing page throws. */
	@Test
	public void readsRawAssetsAndHttpAndRefusesAMissingPage() throws Exception {
		// Starts the test server so the http URLs below reach it through the proxy properties.
		server();
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(Util.getString(context, "raw://first_class_menu", "utf-8").contains("新闻资讯"));
		assertTrue(Util.getString(context, "assets://train_city.json", "utf-8").contains("银川"));
		assertTrue(Util.getString(null, "http://www.citynews.example/mobile/appjzt/index.json", "utf-8")
				.contains("ad_url"));
		try {
			Util.getString(null, "http://www.citynews.example/no/such/page.json", "utf-8");
			// Reached only if the missing page did not throw.
			fail();
		} catch (IOException expected) {
		}
	}
}
