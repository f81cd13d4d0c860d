/*
 * Abstract class with an empty body, so it declares no fields or methods.
 */
package com.talrotia.library.external.utils;

public abstract class AbstractUtilB {
}
