/*
 * Callback fired by the splash code when an ad or image is shown.
 */
package com.s2s.splash.view;

public interface DismissListener {
	void onDismiss();
}
