package app.builder

import io.ktor.util.StringValuesImpl

/**
 * [ProductInfo] over the builder's values; names are matched case-insensitively.
 */
class ProductInfoImpl(values: Map<String, List<String>>) : StringValuesImpl(true, values), ProductInfo
