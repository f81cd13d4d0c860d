/*
 * Empty abstract type with no members, state or behaviour of its own.
 */
package com.talrotia.library.mq.dashboard;

public abstract class DashboardBase {
}
