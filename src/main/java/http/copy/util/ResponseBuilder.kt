package http.copy.util

import app.builder.ProductInfo
import app.builder.ResponseBuilderImpl

internal fun build(block: ResponseBuilderImpl.() -> Unit): ProductInfo {
    // Applies the block to a fresh builder (initial capacity 8) and returns what it builds.
    return ResponseBuilderImpl(8).apply(block).build()
}
