/*
 * Checks how GetMessage.localMsg turns the game's reminder table into saved preferences and one
 * alarm per reminder, how AlarmService turns a fired alarm into a notification, and how a boot
 * broadcast leads CompletedService to re-arm the saved reminders. localMsg fills the NativeGame
 * shadow and runs the call; delays reads each scheduled alarm back as whole seconds from the
 * shadow clock; boot cancels every alarm, sends the boot broadcast and runs the service it starts.
 * The shadow clock moves only when a test advances it, so delays come out exact.
 */
package com.mellano.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.mellano.SwordsmanDL.AlarmService;
import com.mellano.SwordsmanDL.CompletedService;
import com.mellano.SwordsmanDL.GetMessage;
import com.mellano.SwordsmanDL.SwordsmanDL;
import com.mellano.nativegame.NativeGame;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/** Reminders scheduled from the game's table, shown, and re-armed after a boot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	// Minutes of the day: every time of day is inside 0-1439, none inside 1439-0.
	private static final int ALL_DAY = 1439;
	/**
	 * Seconds in a day: the extra wait a reminder gets when now is outside the window.
	 */
	private static final long DAY = 86400;

	private Application app;

	@Before
	public void start() {
		// A running SwordsmanDL is created before each test; the tests reach it only through
		// GetMessage.
		Robolectric.buildActivity(SwordsmanDL.class).setup();
		app = RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Puts the reminders "msg0", "msg1", ... with these seconds in the game and schedules them. */
	private static void localMsg(int begin, int end, int... seconds) {
		// The table's lists are static and cleared only by reset, so an earlier call's entries
		// would otherwise pile up.
		NativeGame.reset();
		NativeGame.beginTime = begin;
		NativeGame.endTime = end;
		// Entry i pairs contents[i] with seconds[i], named "msg0", "msg1" and so on.
		for (int i = 0; i < seconds.length; i++) {
			NativeGame.contents.add("msg" + i);
			NativeGame.seconds.add(seconds[i]);
		}
		GetMessage.localMsg();
		idle();
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	/** Seconds from now to each alarm, soonest first. */
	private List<Long> delays() {
		List<Long> delays = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms())
			delays.add((alarm.triggerAtTime - ShadowSystem.currentTimeMillis()) / 1000);
		// Sorted in natural order, so results do not depend on the shadow's list order.
		delays.sort(null);
		return delays;
	}

	/** A reboot: the alarms are gone, the boot broadcast comes, and the service it starts runs. */
	private void boot() {
		AlarmManager am = app.getSystemService(AlarmManager.class);
		// Cancelling every alarm mimics a reboot, which clears them.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) am.cancel(alarm.operation);
		app.sendBroadcast(new Intent("com.mellano.SwordsmanDL.BOOT_RECEIVER"));
		idle();
		// Robolectric records a started service without running it, so the test builds it from
		// that intent and runs onStartCommand with startId 1.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CompletedService.SERVER, started.getAction());
		Robolectric.buildService(CompletedService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void localMsgSavesTheTableAndSetsAnAlarmPerReminder() {
		// The clock is read before the call; it does not move, so the saved CurrentTimeMillis must
		// equal it.
		long now = ShadowSystem.currentTimeMillis();
		localMsg(0, ALL_DAY, 60, 7200);
		SharedPreferences saved = app.getSharedPreferences(SwordsmanDL.rmsname, Context.MODE_PRIVATE);
		assertEquals(2, saved.getInt("count", 0));
		// "BeingTime" is the key as the code stores it.
		assertEquals(0, saved.getInt("BeingTime", -1));
		assertEquals(ALL_DAY, saved.getInt("EndTime", 0));
		assertEquals(now, saved.getLong("CurrentTimeMillis", 0));
		assertEquals(60, saved.getInt("DelaySecond0", 0));
		assertEquals(7200, saved.getInt("DelaySecond1", 0));
		assertEquals("msg1", saved.getString("SendCont1", null));
		// Inside the window each delay equals its seconds.
		assertEquals(List.of(60L, 7200L), delays());
		assertEquals("msg0", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("message"));
	}

	@Test
	public void outsideTheWindowEveryReminderWaitsADayInsideZeroSecondsSetsNone() {
		// 1439-0 holds no time of day, so 0 becomes 86400 and 60 becomes 86460; inside the window
		// a 0-second entry gets no alarm, leaving only 60.
		localMsg(ALL_DAY, 0, 0, 60);
		assertEquals(List.of(DAY, DAY + 60), delays());
		localMsg(0, ALL_DAY, 0, 60);
		assertEquals(List.of(60L), delays());
	}

	@Test
	public void anEmptyTableClearsTheSavedOneAndItsAlarms() {
		localMsg(0, ALL_DAY, 60, 7200);
		// An empty table removes every saved key and cancels the two earlier alarms.
		localMsg(0, ALL_DAY);
		assertTrue(app.getSharedPreferences(SwordsmanDL.rmsname, Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(List.of(), delays());
	}

	@Test
	public void anAlarmPostsANotificationThatOpensTheGame() throws Exception {
		localMsg(0, ALL_DAY, 60);
		// Firing the alarm starts AlarmService with the MT_SERVER action and the "message" extra.
		alarms().get(0).operation.send();
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SwordsmanDL.MT_SERVER, started.getAction());
		Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		// The text is the message followed by a fixed second line.
		assertEquals("msg0\n点击进入游戏！", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(SwordsmanDL.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void anAlarmWithoutExtrasPostsNothing() {
		// An intent without extras posts nothing and does not fail.
		Robolectric.buildService(AlarmService.class, new Intent(SwordsmanDL.MT_SERVER)).create().startCommand(0, 1);
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void bootReArmsWhatIsNotYetDueLessTheTimeElapsed() {
		localMsg(0, ALL_DAY, 7200, 1000);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3000));
		boot();
		// After 3000 s the 1000-second reminder is past due and dropped; 7200 - 3000 leaves 4200.
		assertEquals(List.of(4200L), delays());
	}

	@Test
	public void bootOutsideTheWindowReArmsADayLater() {
		localMsg(ALL_DAY, 0, 7200);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3000));
		boot();
		// Outside the window the remaining 4200 gets a day added: 86400 + 4200 = 90600.
		assertEquals(List.of(DAY + 4200), delays());
	}

	@Test
	public void bootReArmsNothingWithANegativeWindowOrNoTimeElapsed() {
		localMsg(-1, ALL_DAY, 7200);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3000));
		boot();
		assertEquals(List.of(), delays());
		// This call saves the new current time, so at boot 0 s have elapsed, and the 7200 alarm
		// localMsg set is cancelled and not re-armed.
		localMsg(0, ALL_DAY, 7200);
		boot();
		assertEquals(List.of(), delays());
	}
}
