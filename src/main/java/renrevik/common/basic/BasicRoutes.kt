/*
 * Type-safe navigation destinations: each is serializable, so Navigation Compose can use the type
 * itself as a route. Sealing the interface keeps every destination here.
 */
package renrevik.common.basic

import kotlinx.serialization.Serializable

/**
 * The destinations of the common screens.
 */
sealed interface BasicRoutes {
    @Serializable
    data object Splash : BasicRoutes

    @Serializable
    data object Home : BasicRoutes

    @Serializable
    data object About : BasicRoutes

    @Serializable
    data object DeleteAccount : BasicRoutes

    @Serializable
    data object Feedback : BasicRoutes

    @Serializable
    data object Login : BasicRoutes

    @Serializable
    data object FakeLogin : BasicRoutes

    @Serializable
    data object Mine : BasicRoutes

    @Serializable
    data object Payment : BasicRoutes

    /**
     * The only destination with an argument, the document type, carried inside the route.
     */
    @Serializable
    data class Privacy(val type: PrivacyType) : BasicRoutes

    @Serializable
    data object Register : BasicRoutes

    @Serializable
    data object Report : BasicRoutes
}
