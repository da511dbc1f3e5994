/*
 * Stand-in for the app's service, which can't be had here: one small HTTP server on 127.0.0.1 that
 * answers every path the app posts to, in the app's own protobuf classes, holding accounts, VIP
 * flags and orders in memory. Nothing here marks an order as paid: paying happens in Alipay or
 * WeChat, which are not on these machines.
 */
@file:OptIn(ExperimentalSerializationApi::class)

package renrevik.stub.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.protobuf.ProtoBuf
import kotlinx.serialization.serializer
import renrevik.common.basic.constants.VipType
import renrevik.common.basic.protocol.BadReply
import renrevik.common.basic.protocol.app.AppControlReply
import renrevik.common.basic.protocol.app.AppControlRequest
import renrevik.common.basic.protocol.feedback.FeedbackRequest
import renrevik.common.basic.protocol.feedback.ReportRequest
import renrevik.common.basic.protocol.payment.AlipayCreateOrderReply
import renrevik.common.basic.protocol.payment.CreateOrderRequest
import renrevik.common.basic.protocol.payment.ProductsReply
import renrevik.common.basic.protocol.payment.ProductsRequest
import renrevik.common.basic.protocol.payment.WechatCreateOrderReply
import renrevik.common.basic.protocol.statistics.DownloadReply
import renrevik.common.basic.protocol.statistics.DownloadRequest
import renrevik.common.basic.protocol.user.DeleteAccountReply
import renrevik.common.basic.protocol.user.DeleteAccountRequest
import renrevik.common.basic.protocol.user.LoginReply
import renrevik.common.basic.protocol.user.LoginRequest
import renrevik.common.basic.protocol.user.RegisterReply
import renrevik.common.basic.protocol.user.RegisterRequest
import renrevik.common.basic.protocol.user.VipReply
import renrevik.common.basic.protocol.user.VipRequest
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class StubServer(
    /** The app control switches it answers. */
    @Volatile var payment: Boolean = true,
    @Volatile var trial: Boolean = false,
) : AutoCloseable {
    /** A refusal: answered as a BadReply with status 400. */
    class Refused(message: String) : Exception(message)

    data class Account(val password: String, val uniquely: String)

    data class Order(val orderNo: String, val request: CreateOrderRequest, val paid: Boolean = false)

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = ConcurrentHashMap<String, (ByteArray) -> ByteArray>()
    private val orderNumbers = AtomicInteger()
    private val signKey = SecretKeySpec("stub-server-key".toByteArray(), "HmacSHA256")

    /** Accounts by package name and mobile. */
    val accounts = ConcurrentHashMap<Pair<String, String>, Account>()

    /** VIP devices by package name and uniquely; only a test sets them. */
    val vipDevices: MutableSet<Pair<String, String>> = ConcurrentHashMap.newKeySet()
    val orders = CopyOnWriteArrayList<Order>()
    val downloads = CopyOnWriteArrayList<DownloadRequest>()
    val feedbacks = CopyOnWriteArrayList<FeedbackRequest>()
    val reports = CopyOnWriteArrayList<ReportRequest>()

    val products = listOf(
        ProductsReply.Product(1, "月度会员", "一个月内不限次数使用", VipType.MONTH, 18f, 30f),
        ProductsReply.Product(2, "年度会员", "一年内不限次数使用", VipType.YEAR, 98f, 360f),
        ProductsReply.Product(3, "永久会员", "永久不限次数使用", VipType.PERMANENT, 198f, 998f),
    )

    val url: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        route<RegisterRequest, RegisterReply>("/user/register") {
            val previous = accounts.putIfAbsent(it.packageName to it.mobile, Account(it.password, it.uniquely))
            if (previous != null) throw Refused("该手机号已注册")
            RegisterReply(isVip(it.packageName, it.uniquely))
        }
        route<LoginRequest, LoginReply>("/user/login") {
            val account = checkAccount(it.packageName, it.mobile, it.password)
            LoginReply(isVip(it.packageName, account.uniquely) || isVip(it.packageName, it.uniquely))
        }
        route<DeleteAccountRequest, DeleteAccountReply>("/user/delete_account") {
            checkAccount(it.packageName, it.mobile, it.password)
            accounts.remove(it.packageName to it.mobile)
            DeleteAccountReply(it.mobile)
        }
        route<VipRequest, VipReply>("/user/vip") { VipReply(isVip(it.packageName, it.uniquely)) }
        route<ProductsRequest, ProductsReply>("/payment/products") { ProductsReply(products) }
        route<CreateOrderRequest, AlipayCreateOrderReply>("/payment/alipay") {
            val order = createOrder(it)
            val product = products.first { p -> p.id == it.productId }
            // A flat query string signed with HMAC-SHA256 under this server's own fixed key.
            // Alipay's app order strings instead carry app_id, method and biz_content fields and
            // an RSA or RSA2 signature made with the merchant's private key.
            val content = "out_trade_no=${order.orderNo}&total_amount=${product.actualPrice}" +
                "&subject=${product.name}&app=${it.packageName}&market=${it.market}"
            AlipayCreateOrderReply("$content&sign=${sign(content)}")
        }
        route<CreateOrderRequest, WechatCreateOrderReply>("/payment/wechat") {
            val order = createOrder(it)
            val timeStamp = (System.currentTimeMillis() / 1000).toString()
            val nonce = sign(order.orderNo).take(16)
            val prepayId = "wx${order.orderNo}"
            // The app id, partner id and prepay id are made up here rather than returned by
            // WeChat's order API. The sign covers the prepay id, nonce, time stamp and uniquely,
            // whereas WeChat's payment sign covers the app id, prepay id, nonce and time stamp.
            WechatCreateOrderReply(
                "stub-app", "stub-partner", prepayId, "Sign=WXPay", nonce, timeStamp,
                sign("$prepayId&$nonce&$timeStamp&${it.uniquely}"),
            )
        }
        route<DownloadRequest, DownloadReply>("/statistics/download") {
            downloads += it
            DownloadReply(downloads.count { d -> d.packageName == it.packageName })
        }
        // postCatchError posts its body as a nullable value, which ProtoBuf writes with a length prefix.
        route<AppControlRequest?, AppControlReply>("/app/control") {
            AppControlReply(advertise = false, payment = payment, trial = trial, spare = false)
        }
        http.createContext("/") { exchange -> handle(exchange) }
        addFeedbackRoutes()
        addImageRoutes()
    }

    fun start(): StubServer = apply {
        http.start()
        // The app reads its service address from this setting.
        System.setProperty("renrevik.service.url", url)
    }

    /** The setting keeps pointing here, so later calls fail on this machine instead of going out. */
    override fun close() {
        http.stop(0)
    }

    fun isVip(packageName: String, uniquely: String) = (packageName to uniquely) in vipDevices

    /** Adds a path that decodes Q and answers R. */
    inline fun <reified Q, reified R> route(path: String, noinline answer: (Q) -> R) =
        route(path, serializer<Q>(), serializer<R>(), answer)

    fun <Q, R> route(path: String, request: KSerializer<Q>, reply: KSerializer<R>, answer: (Q) -> R) {
        routes[path] = { body -> ProtoBuf.encodeToByteArray(reply, answer(ProtoBuf.decodeFromByteArray(request, body))) }
    }

    private fun checkAccount(packageName: String, mobile: String, password: String): Account {
        val account = accounts[packageName to mobile] ?: throw Refused("账号不存在")
        if (account.password != password) throw Refused("密码错误")
        return account
    }

    private fun createOrder(request: CreateOrderRequest): Order {
        if (products.none { it.id == request.productId }) throw Refused("商品不存在")
        val order = Order("%08d".format(orderNumbers.incrementAndGet()), request)
        orders += order
        return order
    }

    private fun sign(content: String): String =
        Mac.getInstance("HmacSHA256").apply { init(signKey) }.doFinal(content.toByteArray())
            .joinToString("") { "%02x".format(it) }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val answer = routes[exchange.requestURI.path] ?: throw Refused("未知请求")
            200 to answer(exchange.requestBody.readBytes())
        } catch (e: Refused) {
            400 to bad(e.message.orEmpty())
        } catch (e: Exception) {
            400 to bad("请求格式错误")
        }
        exchange.responseHeaders.add("Content-Type", "application/protobuf")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun bad(message: String) = ProtoBuf.encodeToByteArray(BadReply.serializer(), BadReply(message))
}
