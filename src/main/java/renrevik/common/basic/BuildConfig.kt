package renrevik.common.basic

import renrevik.common.basic.constants.Market

object BuildConfig {
    /**
     * The market this build is published to.
     */
    @JvmField
    val MARKET: Market = Market.OFFICIAL
}
