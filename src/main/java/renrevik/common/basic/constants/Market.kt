package renrevik.common.basic.constants

import kotlinx.serialization.Serializable

/**
 * The store a build is published to; sent with every request that names a market.
 */
@Serializable
enum class Market {
    OFFICIAL,
    HONOR,
}
