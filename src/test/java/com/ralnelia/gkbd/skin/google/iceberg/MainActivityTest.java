/*
 * Robolectric tests that launch MainActivity under three keyboard states (absent, installed but
 * not the default, installed and default) and check which alert it shows and which activity its OK
 * button starts. Helpers shape the fake device: installKeyboard registers a detect receiver for
 * the keyboard package, enableKeyboard writes the enabled-methods setting and the shadow
 * input-method list, launch starts the activity, and pressOk clicks OK and returns the started
 * intent. Other tests cover closing on leave, the state checks, resolution of the detect
 * broadcast, and the generated resource ids.
 */
package com.ralnelia.gkbd.skin.google.iceberg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String KEYBOARD = "com.ralnelia.globalkeyboard";
	/**
	 * Uses the short "package/.Class" form that the secure input-method settings store.
	 */
	private static final String KEYBOARD_IME = KEYBOARD + "/.GlobalKeyboardService";
	private static final ComponentName INSTALLER = new ComponentName(KEYBOARD, KEYBOARD + ".TSKeyboardInstallerMain");

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow shared by enableKeyboard and keyboardStateChecks, which empties its enabled list to
	 * test the activity's check apart from the settings string.
	 */
	private final ShadowInputMethodManager inputMethods = shadowOf((InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE));

	/** Starts the app as the launcher does, through the manifest's MAIN / LAUNCHER entry. */
	private ActivityController<MainActivity> launch() {
		// Resolving through the package manager checks that the manifest's launcher entry really
		// points at MainActivity.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	/**
	 * Once this receiver for the skin-pack detect action exists in the keyboard's package, the
	 * activity treats the keyboard as installed; the not-default and ready tests rely on it.
	 */
	private void installKeyboard() {
		ComponentName receiver = new ComponentName(KEYBOARD, KEYBOARD + ".SkinPackDetectReceiver");
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(TSSkinPackReceiver.TS_SKIN_PACK_DETECT));
	}

	/**
	 * enabledIds is a colon-separated list as stored in settings; the shadow list is set too, so
	 * both sources name the keyboard.
	 */
	private void enableKeyboard(String enabledIds) {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, enabledIds);
		InputMethodInfo info = new InputMethodInfo(KEYBOARD, KEYBOARD + ".GlobalKeyboardService", "Global Keyboard", null);
		inputMethods.setEnabledInputMethodInfoList(Collections.singletonList(info));
	}

	private void assertAlert(int messageId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String name = app.getString(R.string.app_name);
		String message = shadowOf(dialog).getMessage().toString();
		assertEquals(name, shadowOf(dialog).getTitle().toString());
		// The message resource holds a $PRODUCT_NAME$ placeholder that the shown text must have
		// replaced with the app name.
		assertEquals(app.getString(messageId).replace("$PRODUCT_NAME$", name), message);
		assertTrue(message.contains(name));
	}

	private Intent pressOk(MainActivity activity) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click's posted work so the started intent is recorded before it is read.
		shadowOf(getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void keyboardMissingSendsToStoreThenCloses() {
		MainActivity activity = launch().get();
		assertAlert(R.string.install_should_install_kbd);

		// Taken before the click because the activity finishes 2000 ms after OK is pressed.
		long pressed = SystemClock.uptimeMillis();
		Intent market = pressOk(activity);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=" + KEYBOARD), market.getData());
		// Advances the clock to 1990 ms after the press, e.g. press at 500 and now 520 gives 1970
		// ms; the next 10 ms reach the 2000 ms mark.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(pressed + 1990 - SystemClock.uptimeMillis()));
		assertFalse(activity.isFinishing());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void keyboardNotDefaultOpensItsInstaller() {
		installKeyboard();
		MainActivity activity = launch().get();
		assertAlert(R.string.install_should_default_set);

		Intent installer = pressOk(activity);
		assertEquals(INSTALLER, installer.getComponent());
		// Without being the default keyboard, the installer opens on its own page, with no
		// redirect.
		assertFalse(installer.hasExtra("redirect"));
	}

	@Test
	public void keyboardReadyOpensItsSkinSetting() {
		installKeyboard();
		enableKeyboard(KEYBOARD_IME);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, KEYBOARD_IME);
		MainActivity activity = launch().get();
		assertAlert(R.string.install_should_skin_set);

		Intent installer = pressOk(activity);
		assertEquals(INSTALLER, installer.getComponent());
		assertEquals(KEYBOARD + ".TSSkinSettingActivity", installer.getStringExtra("redirect"));
	}

	@Test
	public void leavingTheScreenClosesIt() {
		ActivityController<MainActivity> controller = launch();
		controller.pause().stop();
		// After the activity is paused and stopped, 10 ms of posted work is enough for it to
		// finish itself.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void keyboardStateChecks() {
		installKeyboard();
		// "not-an-id" has no slash, so it cannot name a component; the id after it must still be
		// matched.
		enableKeyboard("not-an-id:" + KEYBOARD_IME);
		MainActivity activity = launch().get();
		assertTrue("an unreadable id is skipped", activity.isKeyboardActivated());
		assertFalse("no default input method set", activity.isKeyboardRunning());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.ime/.OtherIme");
		assertFalse("another keyboard is the default", activity.isKeyboardRunning());

		inputMethods.setEnabledInputMethodInfoList(Collections.emptyList());
		assertFalse("enabled in settings only", activity.isKeyboardActivated());
	}

	@Test
	public void detectBroadcastReachesTheReceiver() {
		Intent detect = new Intent(TSSkinPackReceiver.TS_SKIN_PACK_DETECT);
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(detect, 0);
		// installKeyboard is not called here, so the only match is this app's own receiver.
		assertEquals(1, receivers.size());
		assertEquals(TSSkinPackReceiver.class.getName(), receivers.get(0).activityInfo.name);

		app.sendBroadcast(detect);
		shadowOf(getMainLooper()).idle();
		// One log line under tag "TSS" shows the receiver ran once.
		assertEquals(1, ShadowLog.getLogsForTag("TSS").size());
	}

	@Test
	public void everyIdInRNamesItsPackagedResource() throws Exception {
		Resources resources = app.getResources();
		// Each nested class of R is one resource type; every field's id must resolve back to that
		// type and its own field name.
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				assertEquals(type.getSimpleName() + "/" + field.getName(), resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id));
			}
		}
	}
}
