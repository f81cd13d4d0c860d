/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.talrotia.library.mq.dashboard;

public abstract class DashBoardBase {
}
