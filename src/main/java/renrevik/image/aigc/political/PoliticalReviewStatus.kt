package renrevik.image.aigc.political

import android.net.Uri

sealed interface PoliticalReviewStatus {
    data object Wait : PoliticalReviewStatus

    data object Processing : PoliticalReviewStatus

    data class Passed(val uri: Uri) : PoliticalReviewStatus

    data object NotPassed : PoliticalReviewStatus
}

/**
 * Face embeddings (the face network's output) of the people whose pictures are refused. None ship
 * with the app, so every picture passes.
 */
val politicalList: List<FloatArray> = emptyList()
