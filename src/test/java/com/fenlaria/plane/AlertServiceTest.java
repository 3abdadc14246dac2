/*
 * Drives AlertService through its JSON entry points and reads back what Robolectric's AlarmManager
 * holds. It checks one alarm per type, with interval codes 0, 1 and 2 meaning one-shot, daily and
 * weekly. It also checks replacement and removal by type, a time of 0 switching an alarm off,
 * parsing that stops at the first bad entry, and the notification a fired alarm posts.
 */
package com.fenlaria.plane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenlaria.airfight.Airfight;
import com.fenlaria.airfight.jiuyao.game.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest {
	/**
	 * Milliseconds in a day, 86400000. Weekly alarms are expected at seven times this.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/** type, delay from now in seconds and interval of each alarm held, one a line, by type */
	private String held() {
		long now = System.currentTimeMillis();
		StringBuilder text = new StringBuilder();
		List<ScheduledAlarm> list = alarms.getScheduledAlarms();
		// The request code carries the alarm type, so sorting by it gives a stable order whatever
		// order the alarms were set in.
		list.sort((a, b) -> shadowOf(a.operation).getRequestCode() - shadowOf(b.operation).getRequestCode());
		for (ScheduledAlarm alarm : list) {
			// The delay is rounded to whole seconds, so the milliseconds between scheduling and
			// this call do not affect the text.
			text.append(shadowOf(alarm.operation).getRequestCode()).append(' ').append(Math.round((alarm.getTriggerAtMs() - now) / 1000.0))
					.append(' ').append(alarm.getIntervalMs()).append('\n');
		}
		return text.toString();
	}

	@Test
	public void alarmsAreSetByTypeOnceDailyOrWeekly() {
		AlertService.startAllAlert(context, "[{type:1, time:100, msg:'once', interval:0},"
				+ "{type:2, time:60, msg:'daily', interval:1}, {type:3, time:2592000, msg:'in 30 days', interval:2}]");
		assertEquals("1 100 0\n2 60 " + DAY + "\n3 2592000 " + 7 * DAY + "\n", held());

		// Sending type 1 again replaces its alarm instead of adding a second one, and time 0
		// removes type 2. Type 3 is absent from this list and is left untouched.
		AlertService.startAllAlert(context, "[{type:1, time:5, msg:'again', interval:0}, {type:2, time:0, msg:'off', interval:1}]");
		assertEquals("1 5 0\n3 2592000 " + 7 * DAY + "\n", held());

		AlertService.cancelAllAlert(context, "[{type:1}, {type:3}]");
		assertEquals("", held());
	}

	@Test
	public void parsingStopsAtTheFirstBadEntry() {
		AlertService.startAllAlert(context, "[{type:1, time:10, msg:'a', interval:0}, {type:2, msg:'no time', interval:0},"
				+ "{type:3, time:10, msg:'c', interval:0}]");
		// The second entry lacks time, so the third entry is never reached even though it is well
		// formed.
		assertEquals("1 10 0\n", held());
	}

	@Test
	public void aFiredAlarmPostsTheNotificationThatOpensTheGame() {
		AlertService.startAllAlert(context, "[{type:4, time:10, msg:'Fuel is full', interval:0}]");
		Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		// Feeds the saved Intent of the scheduled PendingIntent into the service, as the alarm
		// firing would.
		Robolectric.buildIntentService(AlertService.class, fired).create().handleIntent();

		Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Fuel is full", shown.tickerText.toString());
		assertEquals(R.drawable.icon, shown.icon);
		assertEquals(R.layout.notification_layout, shown.contentView.getLayoutId());
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Airfight.class.getName(), opens.getComponent().getClassName());
		assertTrue((opens.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
