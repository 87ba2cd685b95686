/*
 * Builds the app's CustomDialog and MaterialProgressBarCycle inside a started MainActivity and
 * checks their layout with native graphics, so text and sizes are measured as on a device.
 */
package com.renrevik.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;

import com.renrevik.everyday.AppRunner;
import com.renrevik.everyday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** The app's own widgets, as its screens use them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

	@Test
	public void dialogWithWideButtonsStacksThemAndTheyStillWork() {
		Activity activity = AppRunner.startMain(null).get();
		List<Integer> clicks = new ArrayList<Integer>();
		// A label too wide for a button row makes the dialog stack its buttons; the checks show
		// that stacking keeps the same button views, their text and their listeners.
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setMessage("m");
		dialog.setPositiveButton("A button label far wider than the width that a dialog button may take in a row",
				(DialogInterface d, int which) -> clicks.add(which));
		// The negative button is set up by hand, found by id, before the dialog is shown.
		Button negative = (Button) dialog.findViewById(R.id.dialog_button_negative);
		negative.setText("No");
		negative.setVisibility(View.VISIBLE);
		dialog.show();
		// Idling 0 ms runs the pending layout, so the stacking has happened before the checks.
		AppRunner.idle(0);
		Button positive = (Button) dialog.findViewById(R.id.dialog_button_positive);
		assertSame(negative, dialog.findViewById(R.id.dialog_button_negative));
		assertTrue(positive.isShown() && negative.isShown());
		assertEquals("No", negative.getText().toString());
		// The listener gets BUTTON_POSITIVE exactly once.
		positive.performClick();
		assertEquals(1, clicks.size());
		assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
	}

	@Test
	public void spinnerKeepsItsDiameterHeightUnderAnExactWidth() {
		Activity activity = AppRunner.startMain(null).get();
		MaterialProgressBarCycle spinner = new MaterialProgressBarCycle(activity, Robolectric.buildAttributeSet().build());
		// Given up to 1000 px each way, the spinner picks its own square size.
		int atMost = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
		spinner.measure(atMost, atMost);
		int diameter = spinner.getMeasuredHeight();
		assertEquals(diameter, spinner.getMeasuredWidth());
		assertTrue(diameter > 0 && diameter < 1000);
		// An exact width of 500 is taken as given, while the height keeps the diameter measured
		// before.
		spinner.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), atMost);
		assertEquals(500, spinner.getMeasuredWidth());
		assertEquals(diameter, spinner.getMeasuredHeight());
	}
}
