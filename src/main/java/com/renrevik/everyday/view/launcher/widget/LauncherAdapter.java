/*
 * Binds a list of LauncherItem objects to rows that show each item's icon and label, reusing row
 * views through a ViewHolder kept in each row's tag. setItems must be given a non-null list before
 * the adapter is shown, because getCount and getView read the list directly without checks.
 */
package com.renrevik.everyday.view.launcher.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevik.everyday.R;
import com.renrevik.everyday.view.launcher.model.LauncherItem;

import java.util.List;

public final class LauncherAdapter extends BaseAdapter {
	
	@SuppressWarnings("unused")
	private final static class ViewHolder {
		public ImageView icon;
		public TextView label;
	}
	
	private Context context;
	private List<LauncherItem> items;
	/**
	 * 构造函数
	 */
	public LauncherAdapter(Context context) {
		this.context = context;
	}
	/**
	 * 设置 App Action Item
	 */
	public void setItems(List<LauncherItem> items) {
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the LauncherItem, so callers look items up in their own
		// list, as LauncherView does.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated once and its child views are cached in its tag. Recycled rows
		// reuse the cached holder and skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.phone_home_filebrowser_launcher_item , parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.documents_filebrowser_launcher_image);
			holder.label = (TextView) convertView.findViewById(R.id.documents_filebrowser_launcher_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.icon.setImageDrawable(items.get(position).icon);
		holder.label.setText(items.get(position).label);
		
		return convertView;
	}
}
