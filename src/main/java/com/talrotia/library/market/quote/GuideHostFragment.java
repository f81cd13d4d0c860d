package com.talrotia.library.market.quote;

/** A screen that may hold a guide back while it shows something of its own. */
public interface GuideHostFragment {
    boolean canShowGuide(int guideId);
}
