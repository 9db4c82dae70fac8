/*
 * Calls NightModeUtils.getScheduleCalendar with a time one hour ago and one hour ahead. In both
 * cases the result must keep the hour and minute and fall in the next 24 hours, so a passed time
 * rolls over to tomorrow.
 */
package com.calbedor.nightmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class NightModeUtilsTest {

	/** "HHmm" gives its next occurrence: later today, or tomorrow once the time has passed (across midnight). */
	@Test
	public void scheduleIsTheNextOccurrenceOfTheTime() {
		for (int offsetMinutes : new int[] { -60, 60 }) {
			Calendar when = Calendar.getInstance();
			when.add(Calendar.MINUTE, offsetMinutes);
			// With -60 the result lies about 23 hours ahead, with +60 about one hour; both are
			// strictly after now and within a day.
			long now = System.currentTimeMillis();
			Calendar result = NightModeUtils.getScheduleCalendar(new SimpleDateFormat("HHmm").format(when.getTime()));
			assertEquals(when.get(Calendar.HOUR_OF_DAY), result.get(Calendar.HOUR_OF_DAY));
			assertEquals(when.get(Calendar.MINUTE), result.get(Calendar.MINUTE));
			assertTrue(result.getTimeInMillis() > now);
			assertTrue(result.getTimeInMillis() - now <= 24 * 60 * 60 * 1000L);
		}
	}
}
