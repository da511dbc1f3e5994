/*
 * Wraps three payment endpoints as suspend calls, each posting a request labelled as protobuf
 * through the shared ktorClient to a path under SERVICE_URL. Every call runs the same sequence:
 * build the body, post it, check the status, then decode the reply. Because the status is checked
 * first, the body is read either as the error type or as the success type, never both. Product
 * listing needs only the package name, while the two order calls share one CreateOrderRequest
 * shape.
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
import renrevik.common.basic.protocol.payment.AlipayCreateOrderReply
import renrevik.common.basic.protocol.payment.CreateOrderRequest
import renrevik.common.basic.protocol.payment.ProductsReply
import renrevik.common.basic.protocol.payment.ProductsRequest
import renrevik.common.basic.protocol.payment.WechatCreateOrderReply
import renrevik.common.basic.service.client.SERVICE_URL
import renrevik.common.basic.service.client.ktorClient
import renrevik.common.basic.service.client.toServiceException

object PaymentService {
    suspend fun products(packageName: String): ProductsReply {
        val response: HttpResponse = ktorClient.post("$SERVICE_URL/payment/products") {
            contentType(ContentType.Application.ProtoBuf)
            setBody(ProductsRequest(packageName))
        }
        // Only an exact 200 counts as success. Any other status, including 201 or 204, has its
        // body decoded as BadReply, and the converted exception is thrown.
        if (response.status != HttpStatusCode.OK) {
            throw response.body<BadReply>().toServiceException()
        }
        return response.body<ProductsReply>()
    }

    suspend fun paymentAlipay(
        packageName: String, market: Market, uniquely: String, productId: Int
    ): AlipayCreateOrderReply {
        val response: HttpResponse = ktorClient.post("$SERVICE_URL/payment/alipay") {
            contentType(ContentType.Application.ProtoBuf)
            // This carries the same four fields as the wechat call. Only the endpoint path and the
            // reply type decide which payment channel gets the order.
            setBody(CreateOrderRequest(packageName, market, uniquely, productId))
        }
        if (response.status != HttpStatusCode.OK) {
            throw response.body<BadReply>().toServiceException()
        }
        return response.body<AlipayCreateOrderReply>()
    }


    suspend fun paymentWechat(
        packageName: String, market: Market, uniquely: String, productId: Int
    ): WechatCreateOrderReply {
        val response: HttpResponse = ktorClient.post("$SERVICE_URL/payment/wechat") {
            contentType(ContentType.Application.ProtoBuf)
            setBody(CreateOrderRequest(packageName, market, uniquely, productId))
        }
        if (response.status != HttpStatusCode.OK) {
            throw response.body<BadReply>().toServiceException()
        }
        return response.body<WechatCreateOrderReply>()
    }
}
