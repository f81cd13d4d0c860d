/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.talrotia.library.mq.dashboard;

public abstract class DashboardPlaceholderT {
}
