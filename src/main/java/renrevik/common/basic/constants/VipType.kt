package renrevik.common.basic.constants

import kotlinx.serialization.Serializable

/**
 * The kind of membership a product sells.
 */
@Serializable
enum class VipType {
    MONTH,
    QUARTER,
    YEAR,
    PERMANENT,
}
