/*
 * Checks the permission flow end to end. PermissionUtils.requestPermission starts
 * PermissionHandleActivity from the caller, that activity asks for the one permission, and a
 * denial finishes it and calls back with false.
 */
package com.renrevik.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.renrevik.everyday.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PermissionHandleActivityTest {

	@Test
	public void deniedOtherPermissionFinishesAndAnswersFalse() {
		AppRunner.startApp();
		Activity caller = Robolectric.setupActivity(Activity.class);
		// A one-slot array lets the lambda store the answer; the slot stays null until the
		// callback runs.
		Boolean[] answer = new Boolean[1];
		String permission = Manifest.permission.ACCESS_WIFI_STATE;
		PermissionUtils.requestPermission(caller, permission, allow -> answer[0] = allow);
		// The handler is built from the intent the caller started, as the system would build it.
		Intent ask = shadowOf(caller).getNextStartedActivity();
		PermissionHandleActivity handler = Robolectric.buildActivity(PermissionHandleActivity.class, ask).setup().get();
		assertArrayEquals(new String[] {permission}, shadowOf(handler).getLastRequestedPermission().requestedPermissions);
		handler.onRequestPermissionsResult(shadowOf(handler).getLastRequestedPermission().requestCode,
				new String[] {permission}, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(handler.isFinishing());
		assertEquals(Boolean.FALSE, answer[0]);
	}
}
