/*
 * Account page: the header shows the mobile and VIP state held by MineState, and the list below
 * opens the common screens. Every entry calls a navigation callback, except customer service,
 * which the state handles with the WeChat app id.
 */
package renrevik.common.basic.ui.mine

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import renrevik.common.basic.PrivacyType
import renrevik.common.basic.ui.mine.state.rememberMineState
import renrevik.common.basic.widget.RenrevikTopBar

/**
 * The account (the mobile, or a login entry when logged out), the VIP state and the common entries.
 */
@Composable
fun MineScreen(
    wechatAppId: String,
    navigateUp: () -> Unit,
    navigateToAboutScreen: () -> Unit,
    navigateToFeedbackScreen: () -> Unit,
    navigateToPrivacyScreen: (PrivacyType) -> Unit,
    navigateToLoginScreen: () -> Unit,
    navigateToDeleteAccountScreen: () -> Unit,
) {
    val state = rememberMineState()
    Scaffold(topBar = { RenrevikTopBar("我的", navigateUp) }) {
        Column(modifier = Modifier.fillMaxSize().padding(it)) {
            // Only a logged-out header, one with an empty mobile, is clickable and opens login; a
            // logged-in header takes no clicks.
            val account = if (state.mobile.isEmpty()) {
                Modifier.clickable(onClick = navigateToLoginScreen)
            } else {
                Modifier
            }
            Column(modifier = account.padding(16.dp)) {
                // The same empty check chooses the title: either the mobile itself or the login
                // prompt.
                Text(state.mobile.ifEmpty { "登录/注册" }, style = MaterialTheme.typography.titleLarge)
                Text(if (state.vip) "会员已开通" else "未开通会员", style = MaterialTheme.typography.bodyMedium)
            }
            HorizontalDivider()
            MineEntry("关于", navigateToAboutScreen)
            MineEntry("意见反馈", navigateToFeedbackScreen)
            // The user agreement and the privacy policy share one privacy screen, chosen by
            // PrivacyType.
            MineEntry("用户协议") { navigateToPrivacyScreen(PrivacyType.User) }
            MineEntry("隐私政策") { navigateToPrivacyScreen(PrivacyType.Privacy) }
            // The only entry the state handles itself; the WeChat app id is passed through from
            // the caller.
            MineEntry("联系客服") { state.contactCustomerService(wechatAppId) }
            MineEntry("注销账号", navigateToDeleteAccountScreen)
        }
    }
}

@Composable
private fun MineEntry(text: String, onClick: () -> Unit) {
    // The clickable modifier makes the whole row the click target.
    ListItem(headlineContent = { Text(text) }, modifier = Modifier.clickable(onClick = onClick))
}
