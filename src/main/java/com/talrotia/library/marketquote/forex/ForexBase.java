/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package com.talrotia.library.marketquote.forex;

public abstract class ForexBase {
}
