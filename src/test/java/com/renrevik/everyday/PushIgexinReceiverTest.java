/*
 * Checks which push tags the app sets when the push SDK's broadcast arrives. tagsAfter clears the
 * tags and sends the broadcast, with an action code and a client id, to the app's own package. It
 * then idles so the receiver runs, and returns the tags PushManager holds afterwards.
 */
package com.renrevik.everyday;

import static org.junit.Assert.*;

import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.renrevik.MainApp;
import com.renrevik.prefs.AppCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushIgexinReceiverTest {

	private static String[] tagsAfter(MainApp app, int action, String clientId) {
		// Clearing first means an empty result shows that the receiver set nothing for this
		// broadcast.
		PushManager.getInstance().setTag(app, null);
		app.sendBroadcast(new Intent(PushManager.ACTION).setPackage(app.getPackageName())
				.putExtra("action", action).putExtra("clientid", clientId));
		AppRunner.idle(0);
		return PushManager.getInstance().getTags();
	}

	@Test
	public void startSetsTagsForTheClientId() {
		MainApp app = AppRunner.startApp();
		// MainApp.onCreate has asked the push SDK for a client id; its broadcast is still queued.
		PushManager.getInstance().setTag(app, null);
		AppRunner.idle(0);
		assertArrayEquals(new String[] {"2.0.0", "ys_qcn1001", "qcn1001"}, PushManager.getInstance().getTags());
	}

	@Test
	public void tagsNeedAClientIdAndTheClientIdAction() {
		MainApp app = AppRunner.startApp();
		AppCache.getInstance().setChannel("qcn2002");
		// The second tag follows the channel cached in AppCache, while the third stays qcn1001.
		assertArrayEquals(new String[] {"2.0.0", "ys_qcn2002", "qcn1001"}, tagsAfter(app, 10002, "cid-2"));
		// A blank client id, or action code 10001 on the next line, leaves the tags unset.
		assertEquals(0, tagsAfter(app, 10002, " ").length);
		assertEquals(0, tagsAfter(app, 10001, "cid-3").length);
	}
}
