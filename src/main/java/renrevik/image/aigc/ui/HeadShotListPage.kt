/*
 * Lists the ID-photo formats under scrollable tabs, one tab per group. The selected tab's ids are
 * looked up in AllHeadShotParameterList, and each format shows with its name, print size, pixel
 * size and file size. Tapping a row passes the format's id to navigateToEditor.
 */
package renrevik.image.aigc.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.image.aigc.headshot.utils.AllHeadShotParameterList
import renrevik.image.aigc.headshot.utils.getHeadShotParameterDistinguishList

/**
 * The ID-photo formats by group; tapping one opens its editor.
 */
@Composable
internal fun HeadShotListPage(
    navigateUp: () -> Unit,
    navigateToEditor: (Int) -> Unit,
) {
    val groups = getHeadShotParameterDistinguishList()
    // Saved across configuration changes. It indexes groups directly, so it assumes the list has
    // at least that many entries.
    var selected by rememberSaveable { mutableIntStateOf(0) }
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { RenrevikTopBar("证件照", navigateUp) },
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues)) {
            PrimaryScrollableTabRow(selectedTabIndex = selected) {
                groups.forEachIndexed { index, group ->
                    Tab(selected = index == selected, onClick = { selected = index }, text = { Text(group.name) })
                }
            }
            // Rows keep the group's id order. first throws if a group names an id that is missing
            // from the list.
            val entries = groups[selected].ids.map { id -> AllHeadShotParameterList.first { it.id == id } }
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(entries) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { navigateToEditor(it.id) }
                            .padding(16.dp),
                    ) {
                        Text(text = it.name, style = MaterialTheme.typography.titleMedium)
                        // Example: sizeMm 25x35 and sizePx 295x413 read as "25x35mm | 295x413px |
                        // " followed by fileSize.
                        Text(
                            text = "${it.sizeMm.width}x${it.sizeMm.height}mm | ${it.sizePx.width}x${it.sizePx.height}px | ${it.fileSize}",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}
