/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.talrotia.library.mq.calendar;

public abstract class CalendarEmptyBase  {

}
