/*
 * Posts protobuf-encoded bodies to the service base URL through one lazily built CIO client and
 * decodes the reply. Responses other than OK are decoded as BadReply and thrown as
 * AppServiceException.
 */
package renrevik.common.basic.service.client

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.protobuf.protobuf

import renrevik.common.basic.protocol.BadReply

/**
 * 服务地址，系统属性 renrevik.service.url 可改
 */
val SERVICE_URL: String
    get() = System.getProperty("renrevik.service.url") ?: "https://api.appservice.example"

/**
 * http client
 */
val ktorClient: HttpClient by lazy {
    HttpClient(CIO) {
        install(ContentNegotiation) {
            protobuf()
        }
    }
}

/**
 * 提交单个数据，失败时抛出服务异常
 */
suspend inline fun <reified T : Any, reified R : Any> HttpClient.postCatchError(
    url: String,
    body: T?,
): R {
    val res = preparePost {
        // The path is appended to SERVICE_URL, which is read on each call, so a system property
        // set later still takes effect.
        url("$SERVICE_URL$url")
        contentType(ContentType.Application.ProtoBuf)
        setBody(body)
    }.execute()
    return if (res.status == HttpStatusCode.OK) {
        res.body()
    } else {
        // Any status other than 200, including other 2xx codes, is decoded as a BadReply and
        // thrown.
        throw res.body<BadReply>().toServiceException()
    }
}
