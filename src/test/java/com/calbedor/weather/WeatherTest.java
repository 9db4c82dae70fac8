/*
 * Robolectric tests for the weather screen and the weather widget of the news top bar, which wait
 * on asynchronous fetches by polling with waitFor. Weather reaches the views through the
 * application object: GetWeatherTask.updateWeatherInfo stores a WeatherInfo there,
 * WeatherMainFragment renders it, and WeatherTitleViewController follows each setWeatherInfo.
 * Expected weekday labels and the month background are computed from the current date, so the
 * assertions hold on any day. One test routes the forecast host through a refusing proxy to open
 * the screen before a forecast exists, and restores the default selector before fetching again.
 */
package com.calbedor.weather;

import static com.calbedor.testing.TestSupport.server;
import static com.calbedor.testing.TestSupport.text;
import static com.calbedor.testing.TestSupport.texts;
import static com.calbedor.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.app.TRSApplication;
import com.calbedor.types.Channel;
import com.calbedor.view.TopBar;
import com.calbedor.weather.fragment.WeatherMainFragment;
import com.calbedor.weather.fragment.WeatherTitleViewController;
import com.calbedor.yinchuannews.MainActivity;
import com.calbedor.yinchuannews.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * Weekday names indexed from Sunday at 0, so Calendar.DAY_OF_WEEK minus one (SUNDAY is 1)
	 * picks today; later days use (today + n) % 7, e.g. on a Saturday today is 6 and the next day
	 * wraps to WEEK[0].
	 */
	private static final String[] WEEK = { "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

	@Before
	public void startServer() {
		server();
	}

	/**
	 * Condition for waitFor that turns true once the view is VISIBLE; the visibility is read again
	 * on each poll.
	 */
	private static Callable<Boolean> shown(final View v) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == View.VISIBLE;
			}
		};
	}

	/**
	 * Resolves a drawable id by name in the activity's package (0 when no such drawable), so
	 * expected images need no R constant.
	 */
	private static int drawable(FragmentActivity a, String name) {
		return a.getResources().getIdentifier(name, "drawable", a.getPackageName());
	}

	/**
	 * Id of the resource the view's background drawable was created from, as Robolectric's shadow
	 * records it; compared with drawable(...) to tell which image a view shows.
	 */
	private static int shapeOf(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** J28: the current temperature from 36wu, today and the next three days of the forecast (from the news top bar's fetch). */
	@Test
	public void screenShowsCurrentTemperatureAndForecast() {
		// Starts the same fetch the news top bar uses; its result lands in the application object,
		// which the wait polls.
		GetWeatherTask.updateWeatherInfo(TRSApplication.app());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TRSApplication.app().getWeatherInfo() != null;
			}
		});
		// Six entries arrive, but the screen shows the current temperature plus only four of them:
		// today and three following days.
		assertEquals(6, TRSApplication.app().getWeatherInfo().weatherList.size());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, so its views can be looked up right
		// after.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WeatherMainFragment()).commitNow();
		final View split = host.findViewById(R.id.split_left);
		// split_left becoming visible is the point the test waits for before reading the screen's
		// texts.
		waitFor(shown(split));
		String s = texts(host.findViewById(R.id.weatherLayoutId));
		// Current temperature, then today's range, sky and wind with no weekday, then three days
		// each headed by its weekday counted from today.
		assertEquals("18℃\n20℃~5℃\n晴\n北风3-4级\n" + WEEK[(today + 1) % 7] + "\n18℃~6℃\n多云\n微风\n" + WEEK[(today + 2) % 7]
				+ "\n15℃~4℃\n阴\n南风3-4级\n" + WEEK[(today + 3) % 7] + "\n12℃~3℃\n小雨转多云\n北风4-5级", s);
		assertEquals(drawable(host, "icon_weather_lightrain"), shapeOf(host.findViewById(R.id.icon3)));
		// Month as 1 to 12; only its first character picks the background, so October to December
		// give weather_1 like January, while March gives weather_3.
		String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
		assertEquals(drawable(host, "weather_" + month.charAt(0)), shapeOf(host.findViewById(R.id.weatherLayoutId)));
	}

	/** J28: opened before the forecast (its service failing), the screen shows the temperature, then the forecast once it comes. */
	@Test
	public void lateForecastIsShownWhenItComes() throws Exception {
		// Kept both to delegate other hosts to and to restore in finally.
		final ProxySelector proxies = ProxySelector.getDefault();
		// Binding port 0 picks a free port; closing it at once leaves a local port where
		// connections are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		final Proxy refusing = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort()));
		// Only the forecast host named here goes through the refusing proxy, so that fetch fails
		// while every other URI uses the saved selector.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return "m.weather.com.cn".equals(uri.getHost()) ? Collections.singletonList(refusing) : proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		try {
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WeatherMainFragment()).commitNow();
			waitFor(shown(host.findViewById(R.id.split_left)));
		} finally {
			// Restored even if the wait fails, so the fetch below and later tests reach the
			// forecast host normally.
			ProxySelector.setDefault(proxies);
		}
		final View layout = host.findViewById(R.id.weatherLayoutId);
		// With the forecast missing, only the current temperature is shown.
		assertEquals("18℃", texts(layout));
		// With the default selector back this fetch can succeed, and the open screen must pick up
		// the forecast without being rebuilt.
		GetWeatherTask.updateWeatherInfo(TRSApplication.app());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(layout).startsWith("18℃\n20℃~5℃\n晴\n北风3-4级\n" + WEEK[(today + 1) % 7]);
			}
		});
	}

	/** J29: the widget appears with week and temperature when the weather arrives, and follows each update. */
	@Test
	public void widgetShowsWeekAndTemperatureOnEachUpdate() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The controller builds its view when constructed; onStart and onStop bracket the time it
		// follows the weather.
		WeatherTitleViewController c = new WeatherTitleViewController(host);
		View v = c.getView();
		c.onStart();
		// Hidden until weather is available; the test then waits without starting a fetch itself.
		assertEquals(View.GONE, v.getVisibility());
		waitFor(shown(v));
		TextView text = (TextView) v.findViewById(R.id.week_and_temp);
		assertEquals(WEEK[today] + "\n20℃~5℃", text.getText().toString());
		// A hand-built WeatherInfo with a single entry replaces the fetched one, and the widget
		// must re-render from it.
		WeatherInfo info = new WeatherInfo();
		info.Week = "星期五";
		info.weatherList.add(new WeatherInfo.Weather());
		info.weatherList.get(0).temp = "9℃~1℃";
		info.weatherList.get(0).weather = "大雪";
		TRSApplication.app().setWeatherInfo(info);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "星期五\n9℃~1℃".equals(text(c.getView().findViewById(R.id.week_and_temp)));
			}
		});
		// The snow in the new entry must switch the icon to the snow drawable.
		assertEquals(drawable(host, "icon_weather_snow"),
				shadowOf(((ImageView) v.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
		c.onStop();
		assertEquals(View.GONE, v.getVisibility());
	}

	/** J29: a tap on the news top bar's widget switches the main screen to the weather channel. */
	@Test
	public void tapSwitchesMainScreenToWeather() {
		// The widget sits in the main activity's top bar; its container, the parent of
		// week_and_temp, is what turns visible and takes the click.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TopBar bar = (TopBar) main.findViewById(R.id.topbar);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View t = bar.findViewById(R.id.week_and_temp);
				return t != null && ((View) t.getParent()).getVisibility() == View.VISIBLE;
			}
		});
		((View) bar.findViewById(R.id.week_and_temp).getParent()).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View split = main.findViewById(R.id.split_left);
				return split != null && split.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WeatherMainFragment);
		assertTrue(texts(bar).contains("银川天气"));
		ListView menu = (ListView) main.getLeftMenu().getView();
		// The left menu's checked row must be the weather channel, type 2016, so the menu agrees
		// with the shown screen.
		assertEquals("2016", ((Channel) menu.getItemAtPosition(menu.getCheckedItemPosition())).getType());
		assertEquals("18℃", text(main.findViewById(R.id.todayTemId)));
	}

	/** A city the forecast service does not know: no weather, the widget stays hidden. */
	@Test
	public void unknownCityLeavesNoWeather() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WeatherTitleViewController c = new WeatherTitleViewController(host);
		final View v = c.getView();
		// One-element array so the anonymous task can set a flag the wait can read.
		final boolean[] done = new boolean[1];
		// Subclassed only to know when onPostExecute has run; the flag is set after super so the
		// assertions see the app's handling of the result.
		new GetWeatherTask(host) {
			protected void onPostExecute(WeatherInfo info) {
				super.onPostExecute(info);
				done[0] = true;
			}
		}.execute("101179999");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		// No WeatherInfo is stored for an unknown city, so the widget stays GONE.
		assertNull(TRSApplication.app().getWeatherInfo());
		assertEquals(View.GONE, v.getVisibility());
	}
}
