/*
 * Empty abstract base type that declares no members of its own.
 */
package com.talrotia.library.market.quote;

public abstract class QuoteListBase {
}
