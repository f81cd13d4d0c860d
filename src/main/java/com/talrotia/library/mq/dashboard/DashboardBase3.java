/*
 * Declares an empty abstract base class that has no members and no behaviour.
 */
package com.talrotia.library.mq.dashboard;

public abstract class DashboardBase3 {
}
