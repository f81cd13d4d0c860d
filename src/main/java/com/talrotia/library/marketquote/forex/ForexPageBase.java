/*
 * Empty abstract base class with no members to inherit.
 */
package com.talrotia.library.marketquote.forex;

public abstract class ForexPageBase {
}
