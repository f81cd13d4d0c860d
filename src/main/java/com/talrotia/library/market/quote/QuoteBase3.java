/*
 * Empty abstract class with no fields, methods or behaviour of its own.
 */
package com.talrotia.library.market.quote;

public abstract class QuoteBase3 {
}
