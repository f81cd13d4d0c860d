/*
 * Empty abstract layer between FileHelpersBase and LeafBase, adding no members.
 */
package app.files;

abstract class IntermediateBase extends FileHelpersBase {}
