package http.copy.util

import l7.c_2

/**
 * Keeps the response together with the throwable that caused the failure.
 */
public class ResponseException(private val response: c_2, private val cause: Throwable)
