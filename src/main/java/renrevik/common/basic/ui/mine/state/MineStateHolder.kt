package renrevik.common.basic.ui.mine.state

import android.content.Context

// SKELETON: to be written
class MineState(private val context: Context)
