/*
 * Turns a BadReply into a Throwable and gives any Throwable a display text, falling back to a
 * fixed message.
 */
package renrevik.common.basic.service.client

import renrevik.common.basic.protocol.BadReply

class AppServiceException(message: String) : Throwable(message)

val Throwable.serviceMessage: String
    get() = if (this is AppServiceException) message.orEmpty() else "服务器出现问题，请稍后再试"

fun BadReply.toServiceException() = AppServiceException(message)
