/*
 * An abstract class with no members and no behaviour of its own.
 */
package com.talrotia.library.market.quote;

public abstract class QuoteComponent  {
}
