package com.talrotia.library.market.quote;

/**
 * Abstract with no members; it declares nothing for subclasses to implement.
 */
public abstract class QuoteBase {

}
