/*
 * Declares an empty abstract base type that has no members or behavior of its own.
 */
package com.talrotia.library.market.quote;

public abstract class QuoteBase {}
