/*
 * Empty package-private abstract subclass of IntermediateBase with no members.
 */
package app.files;

abstract class LeafBase extends IntermediateBase {}
