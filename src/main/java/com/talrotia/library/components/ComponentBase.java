/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.talrotia.library.components;

public abstract class ComponentBase {
}
