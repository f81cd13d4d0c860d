/*
 * Empty abstract class with no members, so it adds no behaviour to any subclass.
 */
package com.talrotia.library.mq.calendar;

public abstract class CalendarBase3 {
}
