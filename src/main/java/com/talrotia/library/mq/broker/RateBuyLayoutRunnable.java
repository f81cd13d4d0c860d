/*
 * Reads the buy-rate label's width, then posts RateBuyConstraintRunnable on the value view, so the
 * width comparison runs later on that view's queue. The holder, set and layout passed in are the
 * ones the second step changes.
 */
package com.talrotia.library.mq.broker;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

class RateBuyLayoutRunnable implements Runnable {
    final BrokerListAdapter adapter;
    final BrokerListAdapter.ListItemHolder holder;
    final ConstraintSet set;
    final ConstraintLayout layout;

    RateBuyLayoutRunnable(BrokerListAdapter adapter, BrokerListAdapter.ListItemHolder holder, ConstraintSet set, ConstraintLayout layout) {
        this.adapter = adapter;
        this.holder = holder;
        this.set = set;
        this.layout = layout;
    }


    @Override
    public void run() {
        final int measuredWidth = holder.getRateBuyText().getWidth();
        holder.getRateBuyValueText().post(new RateBuyConstraintRunnable(this, measuredWidth));
    }
}
