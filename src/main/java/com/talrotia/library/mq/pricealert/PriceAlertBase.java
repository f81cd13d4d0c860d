/*
 * Empty abstract base type with no fields or methods.
 */
package com.talrotia.library.mq.pricealert;

public abstract class PriceAlertBase {

}
