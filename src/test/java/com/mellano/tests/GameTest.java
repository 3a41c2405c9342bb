/*
 * Drives SwordsmanDL under Robolectric and checks what GetMessage's static calls lead to: the wake
 * and Wi-Fi locks and the Downjoy instance following the activity's lifecycle, the exit dialog,
 * WebLayer pages, login, logout and payment. Before each test, @Before clears the NativeGame
 * shadow's counters, the static Downjoy fields and the activity's static locks, then builds a
 * fresh activity. GetMessage calls are followed by idling the main looper before results are
 * checked. Tests that expect the process to end use idleUntilExit, which turns System.exit into a
 * caught SecurityException.
 */
package com.mellano.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.downjoy.Downjoy;
import com.mellano.SwordsmanDL.GetMessage;
import com.mellano.SwordsmanDL.R;
import com.mellano.SwordsmanDL.SwordsmanDL;
import com.mellano.SwordsmanDL.WebLayer;
import com.mellano.nativegame.NativeGame;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** The launcher activity, its pages and the SDK, from GetMessage's calls. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Kept so tests can drive pause, stop and destroy on the same activity.
	 */
	private ActivityController<SwordsmanDL> controller;
	private SwordsmanDL activity;

	@Before
	public void start() {
		// These statics outlive a test in the same JVM, so every setting an earlier test made is
		// cleared here first.
		NativeGame.reset();
		Downjoy.account = null;
		Downjoy.paid = false;
		Downjoy.opened = null;
		// The locks are static, so nulling them keeps a lock from an earlier test out of this
		// test's lifecycle checks.
		ReflectionHelpers.setStaticField(SwordsmanDL.class, "sWakeLock", null);
		ReflectionHelpers.setStaticField(SwordsmanDL.class, "sWifiLock", null);
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(SwordsmanDL.class).setup();
		// Runs anything the startup posted before the activity is read.
		idle();
		activity = controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper with System.exit refused; tells whether the code called it. */
	private static boolean idleUntilExit() {
		// Every permission other than exit is let through, because the override never calls super.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
				// Exit permissions are named "exitVM." plus the status, so any exit code is
				// refused.
				if (perm.getName().startsWith("exitVM")) throw new SecurityException(perm.getName());
			}
		});
		try {
			idle();
			return false;
		} catch (SecurityException e) {
			// The exception leaves idle() from inside the exit call, so work queued behind that
			// call is not run.
			return true;
		} finally {
			// Restored in finally so later tests and the runner can exit normally.
			System.setSecurityManager(null);
		}
	}

	/** The URL of the WebLayer screen just started, as WebLayer loads it. */
	private String webLayerUrl() {
		idle();
		// Each call removes the intent it returns, so successive calls in one test read successive
		// pages.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebLayer.class.getName(), intent.getComponent().getClassName());
		// Building a real WebLayer from the intent checks the URL as actually loaded, not only the
		// extra.
		WebLayer page = Robolectric.buildActivity(WebLayer.class, intent).setup().get();
		ViewGroup content = page.findViewById(android.R.id.content);
		// WebLayer's WebView is the only child of the content frame, so child 0 is it.
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void startHoldsTheLocksAndRunsTheSdk() {
		assertSame(activity, SwordsmanDL.mActivity);
		assertNotNull(SwordsmanDL.mHandler);
		// The locks are private statics, read by reflection.
		PowerManager.WakeLock wakeLock = ReflectionHelpers.getStaticField(SwordsmanDL.class, "sWakeLock");
		WifiManager.WifiLock wifiLock = ReflectionHelpers.getStaticField(SwordsmanDL.class, "sWifiLock");
		assertTrue(wakeLock.isHeld());
		assertTrue(wifiLock.isHeld());
		assertNotNull(Downjoy.getInstance());
		// Pausing alone calls saveGuideInfo once.
		controller.pause();
		assertEquals(1, NativeGame.saveGuideInfoCalls);
		controller.stop().destroy();
		// Destroy drops the SDK instance and releases both locks.
		assertNull(Downjoy.getInstance());
		assertFalse(wakeLock.isHeld());
		assertFalse(wifiLock.isHeld());
	}

	@Test
	public void backAsksBeforeExitAndCancelKeepsTheGame() {
		// The back key reports false; the dialog is read after idling.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle());
		assertEquals("是否退出游戏？", shadowOf(dialog).getMessage());
		assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
		// Asking to exit has already saved the guide info once, before any button is pressed.
		assertEquals(1, NativeGame.saveGuideInfoCalls);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancel closes the dialog without calling System.exit.
		assertFalse(idleUntilExit());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void confirmingExitEndsTheProcess() {
		// The game side reaches the same exit dialog through finishgame.
		GetMessage.finishgame();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntilExit());
		// The kill is recorded even though exit was refused, so the process is killed before
		// System.exit is called.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void webCallsOpenTheirPage() {
		GetMessage.openUrl("http://page.test/a");
		assertEquals("http://page.test/a", webLayerUrl());
		// Of the three URLs only the first is loaded.
		GetMessage.openGoldWebView("http://page.test/back", "http://page.test/failed", "http://page.test/nomoney");
		assertEquals("http://page.test/back", webLayerUrl());
		GetMessage.openPasswordView();
		// The password page has a fixed address with scale=1.
		assertEquals("http://www.portal.example/chpwdscale.aspx?scale=1", webLayerUrl());
	}

	@Test
	public void topUpOpensItsPage() {
		GetMessage.openTopUp("http://pay.test/topup");
		assertEquals("http://pay.test/topup", webLayerUrl());
	}

	@Test
	public void androidIdIsTheDevicesId() {
		// The value stored under "android_id" is what getAndroidId returns.
		Settings.System.putString(activity.getContentResolver(), "android_id", "9774d56d682e549c");
		assertEquals("9774d56d682e549c", GetMessage.getAndroidId());
	}

	@Test
	public void loginKeepsTheMemberIdOnlyOnSuccess() {
		// The stub's login succeeds with this as "dj_mid".
		Downjoy.account = "10086";
		GetMessage.sdklogin();
		idle();
		assertEquals("10086", GetMessage.getMNumber());
		assertEquals(1, NativeGame.sdkLoginOKCalls);
		// With no account the login fails: the earlier member id stays and sdkLoginOK is not
		// called again.
		Downjoy.account = null;
		GetMessage.sdklogin();
		idle();
		assertEquals("10086", GetMessage.getMNumber());
		assertEquals(1, NativeGame.sdkLoginOKCalls);
	}

	@Test
	public void logoutRelaunchesTheGameAndEndsTheProcess() {
		GetMessage.sdkLogout();
		// Logout ends in System.exit; the relaunch intent was started before it.
		assertTrue(idleUntilExit());
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals(SwordsmanDL.class.getName(), relaunch.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
		assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
		// Only the CLEAR_TOP bit is compared, so other flags on the intent do not matter.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void onlyAPaidOrderReachesTheGame() {
		// The amount string "6" reaches the payment dialog as 6.0f.
		GetMessage.sdkPay("6", "60 gold", "role=7");
		idle();
		assertEquals("payment", Downjoy.opened);
		assertEquals(6.0f, Downjoy.money, 0f);
		assertEquals("60 gold", Downjoy.productName);
		assertEquals("role=7", Downjoy.extInfo);
		// An unpaid order never calls updateAction.
		assertEquals(0, NativeGame.updateActionCalls);
		Downjoy.paid = true;
		GetMessage.sdkPay("6", "60 gold", "role=7");
		idle();
		assertEquals(1, NativeGame.updateActionCalls);
	}

	@Test
	public void aBadAmountOpensNoPayment() {
		// "six" fails to parse on the calling thread, before any SDKPAY message is queued.
		assertThrows(NumberFormatException.class, () -> GetMessage.sdkPay("six", "60 gold", "role=7"));
		assertFalse(SwordsmanDL.mHandler.hasMessages(SwordsmanDL.SDKPAY));
	}

	@Test
	public void memberCentreOpens() {
		GetMessage.sdkCenter();
		idle();
		assertEquals("memberCenter", Downjoy.opened);
	}
}
