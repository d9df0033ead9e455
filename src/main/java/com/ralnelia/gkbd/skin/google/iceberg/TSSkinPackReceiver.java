/*
 * Handles broadcasts by writing one error-level log line; its action constant is the one
 * MainActivity.isKeyboardInstalled queries receivers for.
 */
package com.ralnelia.gkbd.skin.google.iceberg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TSSkinPackReceiver extends BroadcastReceiver {
	public static final String TS_SKIN_PACK_DETECT = "com.ralnelia.gkbd.skinpack.TS_SKIN_PACK_DETECT";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("TSS", "SkinPackReceiver onReceive");
	}

}
