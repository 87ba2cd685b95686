// Stand-in for the push SDK's Tag: a named tag passed to PushManager.setTag.
package com.igexin.sdk;

public class Tag {
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
