/*
 * Empty abstract class with no members, so it is never instantiated directly.
 */
package com.talrotia.library.mq.dashboard;

public abstract class DashboardConstants {
}
