/*
 * Second step of placing the sell-rate value next to its label, mirroring the buy side. It
 * compares the value's width with the captured label width, anchors one horizontal edge of the
 * value to the label, and applies the set.
 */
package com.talrotia.library.mq.broker;

import androidx.constraintlayout.widget.ConstraintSet;

import app.res.ViewIds;

class RateSellConstraintRunnable implements Runnable {
    private final RateSellLayoutRunnable outer;
    final int measuredWidth;

    RateSellConstraintRunnable(RateSellLayoutRunnable outer, int measuredWidth) {
        this.outer = outer;
        this.measuredWidth = measuredWidth;
    }

    @Override
    public void run() {
        int tempWidth = outer.holder.getRateSellValueText().getWidth();
        // Both sides are cleared first so that only one edge is constrained; keeping both
        // connections would centre the value instead of aligning it.
        outer.set.clear(ViewIds.rate_sell_value,ConstraintSet.LEFT);
        outer.set.clear(ViewIds.rate_sell_value,ConstraintSet.RIGHT);
        // a value wider than its label is aligned to the label's left edge, otherwise to its right edge
        if(tempWidth > measuredWidth){
            outer.set.connect(ViewIds.rate_sell_value,ConstraintSet.LEFT, ViewIds.rate_sell, ConstraintSet.LEFT);
        }else{
            outer.set.connect(ViewIds.rate_sell_value,ConstraintSet.RIGHT, ViewIds.rate_sell, ConstraintSet.RIGHT);
        }
        // Example: a label 80 wide and a value 120 wide align their left edges here, the opposite
        // of the buy side.
        outer.set.applyTo(outer.layout);
    }

}
