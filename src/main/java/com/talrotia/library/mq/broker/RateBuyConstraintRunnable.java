/*
 * Second step of placing the buy-rate value next to its label. It compares the value's width with
 * the label width captured in the first step, anchors one horizontal edge of the value to the
 * label, and applies the set to the row layout.
 */
package com.talrotia.library.mq.broker;

import androidx.constraintlayout.widget.ConstraintSet;

import app.res.ViewIds;

class RateBuyConstraintRunnable implements Runnable {

    private final RateBuyLayoutRunnable outer;
    final int measuredWidth;

    RateBuyConstraintRunnable(RateBuyLayoutRunnable outer, int measuredWidth) {
        this.outer = outer;
        this.measuredWidth = measuredWidth;
    }

    @Override
    public void run() {
        int tempWidth = outer.holder.getRateBuyValueText().getWidth();
        // Both sides are cleared first so that only one edge is constrained; keeping both
        // connections would centre the value instead of aligning it.
        outer.set.clear(ViewIds.rate_buy_value,ConstraintSet.LEFT);
        outer.set.clear(ViewIds.rate_buy_value,ConstraintSet.RIGHT);
        // a value wider than its label is aligned to the label's right edge, otherwise to its left edge
        if(tempWidth > measuredWidth){
            outer.set.connect(ViewIds.rate_buy_value,ConstraintSet.RIGHT, ViewIds.rate_buy, ConstraintSet.RIGHT);
        }else{
            outer.set.connect(ViewIds.rate_buy_value,ConstraintSet.LEFT, ViewIds.rate_buy, ConstraintSet.LEFT);
        }
        // Example: a label 80 wide and a value 120 wide align their right edges here.
        outer.set.applyTo(outer.layout);
    }
}
