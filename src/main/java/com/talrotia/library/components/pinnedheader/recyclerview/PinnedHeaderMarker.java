package com.talrotia.library.components.pinnedheader.recyclerview;

/**
 * Marks an item decoration that draws a pinned header
 */
public interface PinnedHeaderMarker {
}
