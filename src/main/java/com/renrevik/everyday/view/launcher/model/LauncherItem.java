/*
 * Plain holder pairing a launcher entry's icon and label with the ComponentName it stands for; its
 * fields are public and mutable.
 */
package com.renrevik.everyday.view.launcher.model;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

public final class LauncherItem {
	public Drawable icon;
	public String label;
	public ComponentName component;
	/**
	 * 构造
	 */
	public LauncherItem(Drawable icon, String label, ComponentName component) {
		this.icon = icon;
		this.label = label;
		this.component = component;
	}
}
