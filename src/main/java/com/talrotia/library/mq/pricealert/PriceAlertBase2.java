/*
 * Empty abstract class with no members.
 */
package com.talrotia.library.mq.pricealert;

public abstract class PriceAlertBase2 {
}
