/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.talrotia.library.mq.dashboard;

public abstract class DashboardElement {
}
