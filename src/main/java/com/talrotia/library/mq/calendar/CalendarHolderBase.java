/*
 * Empty abstract base type with no members and no behaviour of its own.
 */
package com.talrotia.library.mq.calendar;

public abstract class CalendarHolderBase {
}
