// Stands in for the repackaged pull-to-refresh library's handler interface.
package com.renrevik.widget.ptr;

public interface PtrHandler {
	/**
	 * Whether the content can be pulled down, i.e. it is scrolled to its top.
	 */
	boolean checkCanDoRefresh();

	/**
	 * Starts the refresh.
	 */
	void onRefreshBegin();
}
