/*
 * Starts the app: content draws edge to edge behind transparent system bars styled for a dark
 * background, the window takes the app background color, and the themed navigation graph becomes
 * the whole UI.
 */
package com.renrevik.aimage

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.renrevik.aimage.navigation.NavGraph
import com.renrevik.aimage.theme.RenrevikTheme

/**
 * App entrance
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        // The window background fills the areas behind the transparent bars that Compose content
        // does not cover.
        window.setBackgroundDrawableResource(R.color.background)
        setContent {
            RenrevikTheme {
                NavGraph()
            }
        }
    }
}
