/*
 * Package-private abstract layer over FutureQuote that adds no members.
 */
package app.time;

abstract class TimerBase extends FutureQuote {

}
