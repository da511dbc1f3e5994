package renrevik.common.basic

/**
 * The documents PrivacyScreen shows; Kotlin builds the entries list once from the values.
 */
enum class PrivacyType {
    Privacy,
    User,
    VIP,
}
