/*
 * Declares one callback asking a view to show an app-update dialog.
 */
package com.mivono.charge.widgets;

public interface IMainView {
	void showAppUpdateDialog(boolean isForeUpdate);
}
