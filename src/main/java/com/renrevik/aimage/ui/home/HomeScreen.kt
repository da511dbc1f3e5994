/*
 * Builds a home screen with a header column and an "AI效果" sheet that can be dragged over it. The
 * header holds an auto-advancing banner pager, a profile button, two large feature cards and a row
 * of four small ones. Every card and grid cell reports a route through onNavigateTo, while the
 * profile button calls navigateToMine. The header's measured height sets the sheet's anchors: the
 * sheet rests just below the header at Start and slides to the top of the screen at End. Drag
 * progress between those anchors sets the sheet's corner radius and status-bar padding, and the
 * arrow button animates the same state.
 */
package com.renrevik.aimage.ui.home

import androidx.compose.animation.core.tween
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Arrangement.SpaceBetween
import androidx.compose.foundation.layout.Arrangement.spacedBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.statusBars
import kotlin.math.roundToInt
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import renrevik.image.aigc.ImageAigcRoutes
import com.renrevik.aimage.R

@Composable
fun HomeScreen(navigateToMine: () -> Unit, onNavigateTo: (ImageAigcRoutes) -> Unit) {
    Scaffold(Modifier.fillMaxSize()) { paddingValues ->
        val configuration = LocalConfiguration.current
        // Scales the screen width by 1014/1125 and then by 0.79881656, so 360dp wide gives
        // 324.48dp and then about 259.2dp. Because remember has no key, the first value is kept
        // for as long as this composable stays in composition.
        val topCardsPadding = remember {
            configuration.screenWidthDp.dp / 1125f * 1014f * 0.79881656f
        }

        val density = LocalDensity.current
        val coroutineScope = rememberCoroutineScope()

        // Measured pixel height of the header column. It stays 0 until the first layout pass,
        // which keeps the sheet out of composition until a real anchor position exists.
        var height by remember { mutableIntStateOf(0) }

        val decayAnimationSpec = rememberSplineBasedDecay<Float>()
        val state =
            remember {
                // Holds the sheet's drag position. On release it settles on the far anchor once
                // the drag passes half the distance between the anchors, or when a fling is faster
                // than 100dp per second converted to pixels. Snaps use a default tween and flings
                // use the spline decay.
                AnchoredDraggableState(
                    initialValue = DragValue.Start,
                    positionalThreshold = { distance: Float -> distance * 0.5f },
                    velocityThreshold = { with(density) { 100.dp.toPx() } },
                    snapAnimationSpec = tween(),
                    decayAnimationSpec = decayAnimationSpec,
                )
            }

        Box(
            Modifier
                .fillMaxSize()
        ) {
            // onSizeChanged writes the height in pixels after layout, which triggers the
            // recomposition that brings in the sheet below.
            Column(
                Modifier
                    .fillMaxWidth()
                    .onSizeChanged { height = it.height },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(Modifier.fillMaxWidth()) {
                    val images = listOf(
                        R.drawable.home_banner_0,
                        R.drawable.home_banner_1,
                        R.drawable.home_banner_2,
                    )

                    // With Int.MAX_VALUE pages starting at 0, the pager can keep advancing forward
                    // without wrapping, while swiping back stops at page 0.
                    val pagerState = rememberPagerState(initialPage = 0, pageCount = { Int.MAX_VALUE })
                    // Keyed on Unit, so the loop starts once and runs until the screen leaves
                    // composition. Every three seconds it animates to the page after the current
                    // one.
                    LaunchedEffect(Unit) {
                        while (true) {
                            delay(3.toDuration(DurationUnit.SECONDS))
                            try {
                                pagerState.animateScrollToPage(pagerState.currentPage + 1)
                            } catch (e: CancellationException) {
                                // A swipe cancels only the turn; the loop ends when the effect does
                                ensureActive()
                            }
                        }
                    }

                    // Height follows from width through the aspect ratio, so 360dp wide gives
                    // about 300.5dp tall. Page 4 shows image 4 % 3 = 1.
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1.198083f)
                    ) { page ->
                        // transform from infinite page to fixed page index
                        val index = page % images.size
                        Image(
                            painter = painterResource(id = images[index]),
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth(),
                            contentScale = ContentScale.Crop
                        )
                    }

                    // Drawn after the pager inside the same Box, so it sits on top of the banner
                    // in the top end corner, pushed below the status bar.
                    IconButton(
                        onClick = navigateToMine,
                        modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding()
                    ) { mineIcon() }

                    // Also stacked over the pager, because the Box places it from the top edge.
                    // topCardsPadding therefore puts the cards inside the lower part of the
                    // banner: about 259dp down against a 300dp banner at 360dp width.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(top = topCardsPadding)
                            .padding(16.dp, 0.dp),
                        horizontalArrangement = spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Equal weights split the row width, minus the 8dp gap, evenly between the
                        // two cards.
                        TopFunctionItem(
                            R.drawable.home_icon_cut,
                            "AI抠图",
                            "智能快捷抠图",
                            {
                                onNavigateTo(ImageAigcRoutes.RemoveBackground)
                            },
                            modifier = Modifier.weight(1f)
                        )
                        TopFunctionItem(
                            R.drawable.home_icon_mask,
                            "AI擦除",
                            "智能擦去物体",
                            {
                                onNavigateTo(ImageAigcRoutes.LamaCleaner)
                            },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }

                // Sits below the whole banner Box. Its bottom padding counts toward the measured
                // height and so toward where the sheet rests.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .padding(16.dp, 0.dp)
                        .padding(bottom = 16.dp),
                    horizontalArrangement = spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each of the four tiles gets a quarter of the width left after three 8dp
                    // gaps. The painter is resolved here rather than inside FunctionItem.
                    FunctionItem(
                        painterResource(id = R.drawable.home_icon_anime),
                        "卡通照片",
                        { onNavigateTo(ImageAigcRoutes.Anime) },
                        modifier = Modifier.weight(1f)
                    )
                    // This tile and the "AI擦除" card both open LamaCleaner.
                    FunctionItem(
                        painterResource(id = R.drawable.home_icon_cleaner),
                        "AI去水印",
                        { onNavigateTo(ImageAigcRoutes.LamaCleaner) },
                        modifier = Modifier.weight(1f)
                    )
                    FunctionItem(
                        painterResource(id = R.drawable.home_icon_deoldify),
                        "黑白上色",
                        { onNavigateTo(ImageAigcRoutes.DeOldify) },
                        modifier = Modifier.weight(1f)
                    )
                    FunctionItem(
                        painterResource(id = R.drawable.home_icon_face),
                        "脸部修复",
                        { onNavigateTo(ImageAigcRoutes.FaceRestoration) },
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            // Skipped while height is 0, since anchors at 0 and 0 would give the sheet no distance
            // to move.
            if (height > 0) {
                // Start sits at the header's height in pixels and End at the top of the Box.
                // remember has no key, so later changes to height do not move these anchors.
                val anchors = remember {
                    DraggableAnchors {
                        DragValue.Start at height.toFloat()
                        DragValue.End at 0f
                    }
                }

                // progress(Start, End) runs from 0 at the resting position to 1 at the top. For a
                // 600px header, a sheet offset of 150px gives 450/600 = 0.75. derivedStateOf
                // recomposes readers only when that fraction changes.
                val offsetProgress by remember { derivedStateOf { state.progress(DragValue.Start, DragValue.End) } }
                // Status-bar inset converted from pixels to dp, so the sheet's content can clear
                // the status bar once the sheet reaches the top.
                val topPadding = with(LocalDensity.current) {
                    WindowInsets.statusBars.getTop(this).toDp()
                }
                // onDragChange launches animateTo in the screen's coroutine scope because the
                // click handler is not a coroutine.
                AIEffectContent(
                    onNavigateTo,
                    dragValue = state.currentValue,
                    onDragChange = {
                        coroutineScope.launch { state.animateTo(it) }
                    },
                    dragProgress = offsetProgress,
                    topPadding = topPadding,
                    modifier = Modifier
                        .fillMaxWidth()
                        .offset { IntOffset(0, state.requireOffset().roundToInt()) }
                        .also {
                            // Installing the anchors during composition gives the state an offset
                            // taken from its current value. The offset lambda then reads
                            // requireOffset later, at placement, and finds a value instead of
                            // throwing.
                            state.updateAnchors(anchors)
                        }
                        .anchoredDraggable(
                            state = state,
                            orientation = Orientation.Vertical
                        )
                )
            }
        }
    }
}

/**
 * Wide feature card with a bold 12sp title over an italic 10sp subtitle. SpaceBetween holds the
 * 48dp icon at the far end, and the whole card is the click target.
 */
@Composable
fun TopFunctionItem(
    imageRes: Int,
    name: String,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Card(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(16.dp)
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(16.dp), horizontalArrangement = SpaceBetween, verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(text = name, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text(text = text, fontSize = 10.sp, fontStyle = FontStyle.Italic)
            }
            Image(painter = painterResource(id = imageRes), contentDescription = null, modifier = Modifier.size(48.dp))
        }
    }
}

/**
 * Small feature tile with a 32dp icon centred over a 10sp label, 6dp apart. It takes a ready
 * painter, so the caller decides how the image is loaded.
 */
@Composable
fun FunctionItem(
    painter: Painter,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Card(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Image(painter = painter, contentDescription = null, modifier = Modifier.size(32.dp))
            Text(text = text, modifier = Modifier.padding(top = 6.dp), fontSize = 10.sp)
        }
    }
}

/**
 * Renders the sheet from values the caller derives from the drag state. It reads dragProgress for
 * shape and padding, and dragValue only to pick the arrow icon and the target anchor.
 */
@Composable
fun AIEffectContent(
    onNavigateTo: (ImageAigcRoutes) -> Unit,
    dragValue: DragValue,
    onDragChange: (DragValue) -> Unit,
    dragProgress: Float,
    topPadding: Dp,
    modifier: Modifier = Modifier
) {
    // Top corners shrink as the sheet rises: 16dp at progress 0, 8dp at 0.5 and square at 1. The
    // bottom corners stay square.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp * (1f - dragProgress), 16.dp * (1f - dragProgress), 0.dp, 0.dp),
    ) {
        // Top padding grows with progress and reaches the full status-bar height only when the
        // sheet is at the top. At rest below the header, no padding is added.
        Column(Modifier.fillMaxSize().padding(top = topPadding * dragProgress), horizontalAlignment = Alignment.Start) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp, 0.dp),
                horizontalArrangement = SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "AI效果", fontStyle = FontStyle.Italic, fontWeight = FontWeight.Bold)
                // Requests the anchor opposite the current value, so a tap at Start sends the
                // sheet up and a tap at End sends it back down.
                IconButton(onClick = {
                    onDragChange(
                        when (dragValue) {
                            DragValue.Start -> DragValue.End
                            DragValue.End -> DragValue.Start
                        }
                    )
                }) {
                    dragArrowIcon(dragValue)
                }
            }

            // Rebuilt on every recomposition of this composable. Two entries with different names
            // share the LamaCleaner route.
            val items = listOf(
                AIEffectItem(name = "一键抠图", imageRes = R.drawable.home_ai_cut, ImageAigcRoutes.RemoveBackground),
                AIEffectItem(name = "AI去水印", imageRes = R.drawable.home_ai_mask, ImageAigcRoutes.LamaCleaner),
                AIEffectItem(name = "卡通照片", imageRes = R.drawable.home_ai_anime, ImageAigcRoutes.Anime),
                AIEffectItem(name = "清除物体", imageRes = R.drawable.home_ai_remove, ImageAigcRoutes.LamaCleaner),
                AIEffectItem(name = "黑白上色", imageRes = R.drawable.home_ai_deoldify, ImageAigcRoutes.DeOldify),
                AIEffectItem(name = "脸部修复", imageRes = R.drawable.home_ai_face, ImageAigcRoutes.FaceRestoration),
            )

            // weight(1f) gives the grid whatever height the title row leaves in the card, so the
            // grid scrolls inside the sheet rather than growing it.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentPadding = PaddingValues(16.dp, 0.dp),
                verticalArrangement = spacedBy(16.dp),
                horizontalArrangement = spacedBy(8.dp)
            ) {
                // Each cell is a card showing the item's image above its name, and tapping it
                // navigates to that item's route.
                items(items) {
                    Card(onClick = { onNavigateTo(it.route) }) {
                        Image(painter = painterResource(id = it.imageRes), contentDescription = null,)
                        Text(text = it.name)
                    }
                }
            }
        }
    }
}
