/*
 * Lists the image AIGC routes as a sealed, serializable set, each with a display name and a
 * preferences key. Both trial methods hand the route itself to ImageAigcTrialManager. The routes
 * are data objects and a data class, so equality depends on the route type and, for
 * HeadShotEditor, on its id.
 */
package renrevik.image.aigc

import android.content.Context
import kotlinx.serialization.Serializable
import renrevik.common.basic.route.TrialRoute

sealed interface ImageAigcRoutes : TrialRoute {

    override fun hasTrial(): Boolean = ImageAigcTrialManager.hasTrial(this)

    /**
     * Passes the caller's Context and this route to the manager, so recording a trial needs a
     * Context but the check above does not.
     */
    override fun trialed(context: Context) =
        ImageAigcTrialManager.trialed(context, this)

    @Serializable
    data object Anime : ImageAigcRoutes {
        override val name: String = "卡通照片"

        // Unlike the other keys, this one has no image_ prefix.
        override val preferencesKeyName: String = "aigc_anime"
    }

    @Serializable
    data object DeOldify : ImageAigcRoutes {
        override val name: String = "黑白上色"

        override val preferencesKeyName: String = "image_aigc_deoldify"
    }

    @Serializable
    data object FaceRestoration : ImageAigcRoutes {
        override val name: String = "脸部修复"

        override val preferencesKeyName: String = "image_aigc_face_restoration"
    }

    @Serializable
    data object LamaCleaner : ImageAigcRoutes {
        override val name: String = "魔术擦除"

        override val preferencesKeyName: String = "image_aigc_lama_cleaner"
    }

    @Serializable
    data object RemoveBackground : ImageAigcRoutes {
        override val name: String = "一键抠图"

        override val preferencesKeyName: String = "image_aigc_remove_background"
    }

    @Serializable
    data object SuperResolution : ImageAigcRoutes {
        override val name: String = "超分辨率"

        override val preferencesKeyName: String = "image_aigc_super_resolution"
    }

    @Serializable
    data object HeadShotList : ImageAigcRoutes {
        override val name: String = "证件照格式列表"

        override val preferencesKeyName: String = "image_aigc_head_shot_list"
    }

    @Serializable
    data class HeadShotEditor(
        val id: Int = 0
    ) : ImageAigcRoutes {
        override val name: String = "证件照制作"

        /**
         * The id is built into the key, so each editor id gets its own key: id 3 gives
         * image_aigc_head_shot_editor_3, and the default 0 ends in _0.
         */
        override val preferencesKeyName: String = "image_aigc_head_shot_editor_$id"
    }
}
