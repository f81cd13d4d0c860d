/*
 * Empty abstract base type that declares no members.
 */
package com.talrotia.library.mq.calendar;

public abstract class CalendarBase4 {
}
