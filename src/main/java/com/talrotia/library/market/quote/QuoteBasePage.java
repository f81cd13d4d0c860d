/*
 * Abstract base type for quote pages; it declares no members.
 */
package com.talrotia.library.market.quote;

public abstract class QuoteBasePage {
}
