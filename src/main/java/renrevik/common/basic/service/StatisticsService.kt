/*
 * Posts a DownloadRequest with the package name and market to the statistics download endpoint
 * through the shared ktorClient, and returns the decoded DownloadReply. It follows the same post,
 * status check and decode order as the payment calls.
 */
package renrevik.common.basic.service

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

import renrevik.common.basic.constants.Market
import renrevik.common.basic.protocol.BadReply
import renrevik.common.basic.protocol.statistics.DownloadReply
import renrevik.common.basic.protocol.statistics.DownloadRequest
import renrevik.common.basic.service.client.SERVICE_URL
import renrevik.common.basic.service.client.ktorClient
import renrevik.common.basic.service.client.toServiceException

object StatisticsService {
    suspend fun download(packageName: String, market: Market): DownloadReply {
        val response: HttpResponse = ktorClient.post("$SERVICE_URL/statistics/download") {
            contentType(ContentType.Application.ProtoBuf)
            setBody(DownloadRequest(packageName, market))
        }
        // Any status other than 200 counts as failure: the body is read as BadReply and its
        // converted exception is thrown, so no DownloadReply is decoded.
        if (response.status != HttpStatusCode.OK) {
            throw response.body<BadReply>().toServiceException()
        }
        return response.body<DownloadReply>()
    }
}
