/*
 * Shows a one-button dialog over a dimmed screen that tells the user the next setup step for a
 * companion keyboard app, then opens the matching target. onCreate checks three things in order:
 * whether the keyboard package is installed (found through a receiver query), whether its input
 * method is enabled, and whether it is the default input method. The result is kept in mPopupType
 * and read again when OK is pressed. OK sends the user to the store listing, to the keyboard's
 * installer, or to the installer with a redirect extra for skin settings. A MessageHandler
 * finishes the activity after a delay, scheduled in onStop and before leaving for the store.
 */
package com.ralnelia.gkbd.skin.google.iceberg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.List;

public class MainActivity extends Activity {
	/**
	 * Extra key under which launchSkinSetting passes the skin-setting activity class name to the
	 * installer activity.
	 */
	private static final String EXTRA_REDIRECT = "redirect";

	private static final String KEYBOARD_PACKAGE_NAME = "com.ralnelia.globalkeyboard";
	private static final String KEYBOARD_INSTALL_CLASS_NAME = "com.ralnelia.globalkeyboard.TSKeyboardInstallerMain";
	private static final String KEYBOARD_SKIN_SET_CLASS_NAME = "com.ralnelia.globalkeyboard.TSSkinSettingActivity";

	private static final int POPUP_TYPE_NOT_INSTALLED = 0;
	private static final int POPUP_TYPE_NOT_RUNNING = 1;
	private static final int POPUP_TYPE_RUNNING = 2;

	private static final String KEYBOARD_ONESTORE_LINK = "http://tsto.re/0000256679";

	/**
	 * Set once in onCreate to one of the POPUP_TYPE values; doHandleDismissAlert reads it to
	 * choose the destination, so it is assigned before the dialog is shown.
	 */
	private int mPopupType = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, because a window feature has to be
		// requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// Created here so that both the dialog path and onStop can schedule the finish message.
		mHandler = new MessageHandler(this);

		FrameLayout mainView = new FrameLayout(this);
		// Alpha 0xA0 over black gives a dimmed, partly see-through backdrop behind the dialog.
		mainView.setBackgroundColor(0xA0000000);
		setContentView(mainView);

		// RUNNING needs the input method to be both enabled and the default; an installed keyboard
		// that misses either check falls through to NOT_RUNNING.
		if (!isKeyboardInstalled()) {
			mPopupType = POPUP_TYPE_NOT_INSTALLED;
		} else if (isKeyboardActivated() && isKeyboardRunning()) {
			mPopupType = POPUP_TYPE_RUNNING;
		} else {
			mPopupType = POPUP_TYPE_NOT_RUNNING;
		}

		int nAlertStringID = 0;
		switch (mPopupType) {
		case POPUP_TYPE_NOT_INSTALLED:
			nAlertStringID = R.string.install_should_install_kbd;
			break;

		case POPUP_TYPE_NOT_RUNNING:
			nAlertStringID = R.string.install_should_default_set;
			break;

		case POPUP_TYPE_RUNNING:
			nAlertStringID = R.string.install_should_skin_set;
			break;

		default:
			nAlertStringID = R.string.install_completed;
		}

		if (nAlertStringID == 0) {
			mHandler.finishDelay();
		} else {
			// The dialog is not cancelable, so OK is the only way out, and OK always runs
			// doHandleDismissAlert.
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_launcher)
			.setTitle(R.string.app_name)
			.setMessage(getAlertBody(nAlertStringID))
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doHandleDismissAlert();
				}
			})
			.setCancelable(false)
			.show();
		}
	}

	@Override
	protected void onStop() {
		// Queues a finish 10 ms later, so once another app covers this screen the activity closes
		// instead of coming back to the dialog.
		mHandler.finishDelay();
		super.onStop();
	}

	/**
	 * Any mPopupType other than the two listed cases, RUNNING included, opens skin settings.
	 */
	protected void doHandleDismissAlert() {
		switch (mPopupType) {
		case POPUP_TYPE_NOT_INSTALLED:
			goMarket();
			break;

		case POPUP_TYPE_NOT_RUNNING:
			launchKeyboardInstaller();
			break;

		default:
			launchSkinSetting();
		}
	}


	protected void goMarket() {
		Intent goMarket = new Intent(Intent.ACTION_VIEW);
		Uri marketUri = Uri.parse("market://details?id=" + KEYBOARD_PACKAGE_NAME);

		goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		goMarket.setData(marketUri);

		// The finish is queued before startActivity, so this activity closes about 2 s after the
		// store is opened.
		mHandler.finishDelay(2000);

		startActivity(goMarket);
    }


	protected void launchKeyboardInstaller() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(KEYBOARD_PACKAGE_NAME, KEYBOARD_INSTALL_CLASS_NAME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		startActivity(intent);
	}


	protected void launchSkinSetting() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Uses the same installer component as launchKeyboardInstaller; the only difference is the
		// skin-setting class name under the redirect extra.
		intent.putExtra(EXTRA_REDIRECT, KEYBOARD_SKIN_SET_CLASS_NAME);
		intent.setClassName(KEYBOARD_PACKAGE_NAME, KEYBOARD_INSTALL_CLASS_NAME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		startActivity(intent);
	}


	public boolean isKeyboardInstalled() {
		Intent detectIntent = new Intent(TSSkinPackReceiver.TS_SKIN_PACK_DETECT);
        
		// A null result list counts as not installed, and package names are compared ignoring
		// case.
		List<ResolveInfo> packages = getPackageManager().queryBroadcastReceivers(detectIntent, PackageManager.GET_RECEIVERS);
		if (packages != null) {
			for (ResolveInfo p : packages) {
				if (KEYBOARD_PACKAGE_NAME.equalsIgnoreCase(p.activityInfo.applicationInfo.packageName)) {
					return true;
				}
			}
		}

		return false;
    }


	public boolean isKeyboardActivated() {
		try {
			// The setting is a colon-separated list of flattened component names; if it is null,
			// split throws and the outer catch returns false.
			String[] imIDS = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ENABLED_INPUT_METHODS).split(":");
			for (String id :imIDS) {
				try {
					// A malformed id gives null here, so getPackageName throws and the inner catch
					// moves on to the next id.
					ComponentName imName = ComponentName.unflattenFromString(id);
					if (imName.getPackageName().equalsIgnoreCase(KEYBOARD_PACKAGE_NAME)) {
						// The first matching id decides the result: it is true only if
						// InputMethodManager also lists an enabled input method from the package.
						InputMethodInfo info = getInputMethodInfo(this, KEYBOARD_PACKAGE_NAME);
						return (info != null);
					}
				} catch (Exception e) {
					// unflattenFromString() returns null for malformed ids; skip those

				}
			}
		} catch (Exception e) {
		}

		return false;
	}


	/**
	 * Walks the enabled input method list and returns the first entry whose package matches
	 * ignoring case, or null when none matches or the lookup throws.
	 */
	private static InputMethodInfo getInputMethodInfo(Context context, String szPackageName) {
		try {
			InputMethodManager imeManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			List<InputMethodInfo> list = imeManager.getEnabledInputMethodList();
			int nCnt = list.size();
			for (int i = 0; i < nCnt; i++) {
				InputMethodInfo info = list.get(i);
				if (info.getPackageName().equalsIgnoreCase(szPackageName)) {
					return info;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	public boolean isKeyboardRunning() {
		try {
			// Holds one flattened component name; a null or malformed value makes the dereference
			// below throw, and the catch then gives false.
			String id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
			ComponentName defaultInputMethod = ComponentName.unflattenFromString(id);
			return defaultInputMethod.getPackageName().equalsIgnoreCase(KEYBOARD_PACKAGE_NAME);
		} catch (Exception e) {
		}
		return false;
	}


	private String getAlertBody(int nResid) {
		return getAlertBody(getString(nResid));
	}

	/**
	 * Replaces every "$PRODUCT_NAME$" token with the app name, searching again from the start
	 * after each replacement; for example "Get $PRODUCT_NAME$" with app name "Skin" becomes "Get
	 * Skin".
	 */
	private String getAlertBody(String body) {
		String productName = getString(R.string.app_name);

		final int key_product_name_len = "$PRODUCT_NAME$".length();

		int idx;
		while ((idx = body.indexOf("$PRODUCT_NAME$")) >= 0) {
			body = body.substring(0, idx) + productName + body.substring(idx + key_product_name_len);
		}

		return body;
	}



	private MessageHandler mHandler;

	/**
	 * Holds the activity in an explicit field; the handler is built in onCreate with the default
	 * constructor, so it uses that thread's looper and finish runs on the main thread.
	 */
	static class MessageHandler extends Handler {
		private MainActivity mActivity;

		private static final int MSG_FINISH = 0;

		public MessageHandler (MainActivity activity) {
			mActivity = activity;
		}

		public void finishDelay() {
			finishDelay(10);
		}

		/**
		 * Calls are not merged; each one queues its own MSG_FINISH.
		 */
		public void finishDelay(long delay) {
			sendEmptyMessageDelayed(MSG_FINISH, delay);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_FINISH:
				mActivity.finish();
				break;

			default:
			}

			super.handleMessage(msg);
		}
	};
}
