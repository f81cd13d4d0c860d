/*
 * Declares an empty abstract type with no fields, methods or behaviour.
 */
package com.talrotia.library.mq.calendar;

public abstract class CalendarBase {
}
