/*
 * Wraps a single required Breadcrumb and converts it to and from a one-element list.
 */
package com.talrotia.library.flutter.helper

/**
 * Metadata associated with a Node
 */
data class NodeData (
  val breadcrumb: Breadcrumb
)
{
  fun toList(): List<Any?> {
    return listOf(
      breadcrumb,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is NodeData) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()

  companion object NodeDataDecoder {
    fun fromList(pigeonVar_list: List<Any?>): NodeData {
      // The cast is non-null, so a null breadcrumb makes decoding throw rather than build a
      // NodeData.
      val breadcrumb = pigeonVar_list[0] as Breadcrumb 
      return NodeData(breadcrumb)
    }
  }
}
