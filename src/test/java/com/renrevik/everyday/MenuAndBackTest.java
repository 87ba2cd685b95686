/*
 * Drives MainActivity in Robolectric to check when the sliding menu opens and what the back key
 * does. Each test calls start, which launches the activity through AppRunner and keeps its WebView
 * and the SlidingMenu, which is the content root's first child. open, drag and back then feed
 * engine callbacks, swipes and key events to that one activity, and each test reads the outcome
 * from its views, shadows and toasts.
 */
package com.renrevik.everyday;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrevik.widget.slidemenu.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** The left menu and the back key of MainActivity. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MenuAndBackTest {
	private MainActivity activity;
	private WebView page;
	private SlidingMenu menu;

	private void start() {
		activity = AppRunner.startMain(null).get();
		page = activity.findViewById(R.id.main_webview);
		// The cast holds only while the SlidingMenu is the first child of the activity's content
		// root.
		menu = (SlidingMenu) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The engine opens the URL and reports it fully loaded; the first time, the page gets ready 1.5 s later. */
	private void open(String url) {
		page.loadUrl(url);
		// Progress 100 reports that the load has finished; without it the page never becomes
		// ready, and edge drags stay ignored, as the first test shows.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
	}

	/** Drags from x to x + 100 and reports whether the menu is open then. */
	private boolean drag(float x) {
		AppRunner.swipe(menu, x, 100, x + 100, 100);
		return menu.isMenuShowing();
	}

	private boolean back() {
		// Calls onKeyDown directly, so the returned flag is the activity's own answer; the idle
		// then runs posted work, such as a toast or finish, before the test checks.
		boolean handled = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRunner.idle(0);
		return handled;
	}

	@Test
	public void menuOpensFromEdgeAndBackClosesItThenExits() {
		start();
		// Before the page has loaded and become ready, even a drag from the edge leaves the menu
		// closed.
		assertFalse(drag(5));
		open(page.getUrl());
		// 1600 ms is past the 1.5 s wait after the first full load.
		AppRunner.idle(1600);
		assertTrue(drag(5));
		// The version label shows the same text that StartTest expects in Logger.header.
		assertEquals("2.0.0.1024-qcn1001", ((TextView) menu.findViewById(R.id.menu_version)).getText().toString());
		// The first back closes the open menu and keeps the activity, the second shows the
		// press-again toast, and the third finishes the activity.
		assertTrue(back());
		assertFalse(menu.isMenuShowing());
		assertFalse(activity.isFinishing());
		assertTrue(back());
		assertEquals(activity.getString(R.string.home_double_click_back_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(back());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuOpensOnlyFromTheEdgeOfHomePages() {
		start();
		// An item page is not a home page, so the edge drag there does nothing.
		open("http://127.0.0.1:8765/m/item/3");
		AppRunner.idle(1600);
		assertFalse(drag(5));
		open("http://127.0.0.1:8765/m/mobile/mobile/");
		// On a home page, x = 40 is outside the edge zone, while x = 5 opens the menu.
		assertFalse(drag(40));
		assertTrue(drag(5));
	}

	@Test
	public void backGoesBackOnForeignHostsAndHomeElsewhere() {
		start();
		page.loadUrl("http://localhost:8765/pay/order");
		shadowOf(page).setCanGoBack(true);
		assertTrue(back());
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		page.loadUrl("http://127.0.0.1:8765/m/item/3");
		assertTrue(back());
		// On a non-home page of its own host, back loads the home URL instead of going back, so
		// the goBack count stays at 1.
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertEquals("http://127.0.0.1:8765/m", shadowOf(page).getLastLoadedUrl());

		page.loadUrl("http://localhost:8765/pay/done");
		shadowOf(page).setCanGoBack(false);
		// On a foreign page with no history, back still falls to home and shows no toast.
		assertTrue(back());
		assertEquals("http://127.0.0.1:8765/m", shadowOf(page).getLastLoadedUrl());
		assertNull(ShadowToast.getTextOfLatestToast());

		page.loadUrl("http://127.0.0.1:8765/m/mobile/mobile/");
		shadowOf(page).setCanGoBack(true);
		// On the home page, back asks for a second press with a toast even though history exists,
		// and goBack is not called.
		assertTrue(back());
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}
}
