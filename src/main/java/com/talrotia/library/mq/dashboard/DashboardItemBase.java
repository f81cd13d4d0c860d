/*
 * Empty abstract base type; it declares no members.
 */
package com.talrotia.library.mq.dashboard;

public abstract class DashboardItemBase {
}
