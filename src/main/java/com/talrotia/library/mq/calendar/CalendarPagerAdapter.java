/*
 * Abstract pager adapter that reports its page count as the inherited computeCount applied to 2.
 */
package com.talrotia.library.mq.calendar;

import app.adapters.AdCapableAdapter;

public abstract class CalendarPagerAdapter extends AdCapableAdapter {

	@Override
	public int getCount() {
		return computeCount(2);
	}

}
