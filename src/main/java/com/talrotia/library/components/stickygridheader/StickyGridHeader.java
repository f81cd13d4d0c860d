/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.talrotia.library.components.stickygridheader;

public abstract class StickyGridHeader {
}
