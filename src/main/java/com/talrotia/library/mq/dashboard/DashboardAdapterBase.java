/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.talrotia.library.mq.dashboard;

public abstract class DashboardAdapterBase {
}
