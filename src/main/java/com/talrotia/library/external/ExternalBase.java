/*
 * Declares an empty abstract class, ExternalBase, which adds no fields or methods for its
 * subclasses.
 */
package com.talrotia.library.external;

public abstract class ExternalBase {
}
