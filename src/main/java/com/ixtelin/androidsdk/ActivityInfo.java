/*
 * Holds a snapshot of one activity's window, local class name and title, filled through setters;
 * only the window and class name can be read back.
 */
package com.ixtelin.androidsdk;

import android.view.Window;

public class ActivityInfo {

	private Window window = null;
	private String localClassName = null;
	private String title = null;

	public Window getWindow() {
		return window;
	}

	public void setWindow(Window window) {
		this.window = window;
	}

	public String getLocalClassName() {
		return localClassName;
	}

	public void setLocalClassName(String localClassName) {
		this.localClassName = localClassName;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
