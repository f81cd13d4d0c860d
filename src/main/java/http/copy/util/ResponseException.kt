/*
 * Keeps an HttpResponse and the Throwable that caused it as private constructor properties.
 */
package http.copy.util

import io.ktor.client.statement.HttpResponse

public class ResponseException(private val response: HttpResponse, private val cause: Throwable)
