package app.core.lib.common.net

/**
 * An answer whose code is not 200.
 */
class ApiException(val code: Int, message: String) : Exception(message)
