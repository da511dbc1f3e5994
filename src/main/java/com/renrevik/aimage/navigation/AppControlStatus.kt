package com.renrevik.aimage.navigation

/**
 * 控制模式状态
 * @property payment 支付
 * @property vip VIP
 * @property trial 试用
 */
data class AppControlStatus(
    val payment: Boolean = true,
    val vip: Boolean = false,
    val trial: Boolean = false,
)
