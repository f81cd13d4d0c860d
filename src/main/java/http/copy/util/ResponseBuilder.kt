package http.copy.util

import app.builder.ResultBuilder
import app.builder.ResultBuilderType

internal fun build(block: ResultBuilder.() -> Unit): ResultBuilderType {
    // Applies the block to a fresh builder and returns what n() builds.
    return ResultBuilder().apply(block).n()
}
