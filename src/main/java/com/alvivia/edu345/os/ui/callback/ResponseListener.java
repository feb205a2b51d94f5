/*
 * Receives a response string for a view to display.
 */
package com.alvivia.edu345.os.ui.callback;

public interface ResponseListener {
	public void showResponseView(String responseStr);
}
