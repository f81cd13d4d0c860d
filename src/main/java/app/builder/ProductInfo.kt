package app.builder

import io.ktor.util.StringValues

/**
 * The values a [ResponseBuilder] builds: names mapped to lists of strings.
 */
interface ProductInfo : StringValues
