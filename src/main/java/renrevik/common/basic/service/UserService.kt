/*
 * Wraps four user-account endpoints of a remote service as suspend calls. Each method posts a
 * ProtoBuf-typed request object to a path under SERVICE_URL through the shared ktorClient. On HTTP
 * 200 it decodes the body as that method's reply type. On any other status it decodes the body as
 * BadReply and throws the exception that toServiceException builds from it. The methods keep no
 * state of their own and need no call order.
 */
package renrevik.common.basic.service

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

import renrevik.common.basic.protocol.BadReply
import renrevik.common.basic.protocol.user.DeleteAccountReply
import renrevik.common.basic.protocol.user.DeleteAccountRequest
import renrevik.common.basic.protocol.user.LoginReply
import renrevik.common.basic.protocol.user.LoginRequest
import renrevik.common.basic.protocol.user.RegisterReply
import renrevik.common.basic.protocol.user.RegisterRequest
import renrevik.common.basic.protocol.user.VipReply
import renrevik.common.basic.protocol.user.VipRequest
import renrevik.common.basic.service.client.SERVICE_URL
import renrevik.common.basic.service.client.ktorClient
import renrevik.common.basic.service.client.toServiceException

object UserService {
    suspend fun register(
        packageName: String, uniquely: String, mobile: String, password: String
    ): RegisterReply {
        val reply = ktorClient.post {
            url("$SERVICE_URL/user/register")
            contentType(ContentType.Application.ProtoBuf)
            setBody(RegisterRequest(packageName, uniquely, mobile, password))
        }
        // Only exactly 200 counts as success, so other 2xx statuses such as 204 also take the
        // error path; if that body cannot be read as BadReply, the decoding error is thrown
        // instead of a service exception.
        if (reply.status != HttpStatusCode.OK) {
            throw reply.body<BadReply>().toServiceException()
        }
        // The type argument of body() is inferred from the declared return type, so this decodes a
        // RegisterReply.
        return reply.body()
    }

    suspend fun login(
        packageName: String, uniquely: String, mobile: String, password: String
    ): LoginReply {
        val reply = ktorClient.post {
            url("$SERVICE_URL/user/login")
            contentType(ContentType.Application.ProtoBuf)
            setBody(LoginRequest(packageName, uniquely, mobile, password))
        }
        if (reply.status != HttpStatusCode.OK) {
            throw reply.body<BadReply>().toServiceException()
        }
        return reply.body()
    }

    /**
     * Unlike register and login, this sends no uniquely value, only packageName, mobile and
     * password.
     */
    suspend fun deleteAccount(packageName: String, mobile: String, password: String): DeleteAccountReply {
        val reply = ktorClient.post {
            url("$SERVICE_URL/user/delete_account")
            contentType(ContentType.Application.ProtoBuf)
            setBody(DeleteAccountRequest(packageName, mobile, password))
        }
        if (reply.status != HttpStatusCode.OK) {
            throw reply.body<BadReply>().toServiceException()
        }
        return reply.body()
    }

    suspend fun vip(packageName: String, uniquely: String): VipReply {
        val reply = ktorClient.post {
            url("$SERVICE_URL/user/vip")
            contentType(ContentType.Application.ProtoBuf)
            // The request carries only packageName and uniquely, with no mobile or password.
            setBody(VipRequest(packageName, uniquely))
        }
        if (reply.status != HttpStatusCode.OK) {
            throw reply.body<BadReply>().toServiceException()
        }
        return reply.body()
    }
}
