// Stand-in for the push SDK's PushManager: initialize hands the app a new client id by broadcasting
// ACTION (extras: int "action" 10002, String "clientid") to the app's own receiver; setTag logs the
// tags and keeps the last set readable through getTags().
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class PushManager {
	public static final String ACTION = "com.igexin.sdk.action.pushclient";

	private static final PushManager instance = new PushManager();

	private volatile String[] tags;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", UUID.randomUUID().toString().replace("-", ""));
		context.sendBroadcast(intent);
	}

	public int setTag(Context context, Tag[] tagArray) {
		String[] names = new String[tagArray == null ? 0 : tagArray.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = tagArray[i] == null ? null : tagArray[i].getName();
		}
		tags = names;
		Log.i("PushManager", "setTag " + Arrays.toString(names));
		return 0;
	}

	/** The names from the last setTag call, in order, or null if none was made. */
	public String[] getTags() {
		String[] lastTags = tags;
		return lastTags == null ? null : lastTags.clone();
	}
}
