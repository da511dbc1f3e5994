/*
 * Draws one banner image for each pager page and turns a tap on it into a navigation route. The
 * page number wraps around the resource list, so a pager with more pages than banners cycles
 * through them. The same wrapped index picks both the drawable and the route passed to
 * onNavigateTo.
 */
package com.renrevik.aimage.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import renrevik.image.aigc.ImageAigcRoutes

class HomeBannerPage(
    private val homeBannerRes: List<Int>,
    private val onNavigateTo: (ImageAigcRoutes) -> Unit
) {

    @Composable
    operator fun invoke(
        pagerScope: PagerScope,
        page: Int,
    ) {
        // With three banners, page 7 gives index 1. An empty list makes this modulo throw
        // ArithmeticException.
        val index = page % homeBannerRes.size
        val bannerRes = homeBannerRes[index]
        Image(
            painter = painterResource(bannerRes),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    onClick = remember(
                        onNavigateTo,
                        index,
                    ) {
                        {
                            // Banner position decides the target screen
                            onNavigateTo(
                                when (index) {
                                    // Indexes 0 and 1 have fixed routes. Every other index,
                                    // including any fourth banner, goes to face restoration.
                                    0 -> ImageAigcRoutes.RemoveBackground
                                    1 -> ImageAigcRoutes.LamaCleaner
                                    else -> ImageAigcRoutes.FaceRestoration
                                }
                            )
                        }
                    },
                ),
            contentScale = ContentScale.FillWidth,
        )
    }

}
