/*
 * An empty abstract class with no members or behaviour.
 */
package com.talrotia.library.market.quote;

public abstract class QuoteBase2 {
}
