/*
 * Inflates a list layout into this LinearLayout and shows the given LauncherItem list through a
 * LauncherAdapter, which receives the same list reference. A tap on a row reports the item at that
 * position to the listener, so the listener must be non-null.
 */
package com.renrevik.everyday.view.launcher.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renrevik.everyday.R;
import com.renrevik.everyday.view.launcher.model.LauncherItem;

import java.util.List;

public final class LauncherView extends LinearLayout {
	
	public static interface OnItemPickedListener {
		void onItemPicked(LauncherItem item);
	}
	
	private ListView list;
	private LauncherAdapter adapter;
	public Context context;
	private View root;
	private List<LauncherItem> items;

	public LauncherView(Context context, List<LauncherItem> items, final OnItemPickedListener listener) {
		super(context);
		this.context = context;
		this.items = items;
		root = LayoutInflater.from(this.context).inflate(
				R.layout.phone_documents_filebrowser_launcher, this, true);
		list = (ListView) root.findViewById(R.id.applauncher_list);
		list.setCacheColorHint(Color.TRANSPARENT); // 防止滚动的时候变黑

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes this view's own items, because the adapter's getItem
				// returns only the position and never the item.
				listener.onItemPicked(LauncherView.this.items.get(position));
			}
		});

		adapter = new LauncherAdapter(this.context);
		adapter.setItems(this.items);
		list.setAdapter(adapter);
	}
}
