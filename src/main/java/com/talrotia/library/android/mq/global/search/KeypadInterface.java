/*
 * Callback interface; ObservableNestedScrollView calls onTouchDown when a touch begins on it.
 */
package com.talrotia.library.android.mq.global.search;

public interface KeypadInterface {
	void onTouchDown();

	void onHide();
}
