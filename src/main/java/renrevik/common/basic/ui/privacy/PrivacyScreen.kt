/*
 * Shows one of three legal documents, picked by the route's type, on a full-screen page with a top
 * bar and back action. The body text comes from a string resource, with its "app_name" and
 * "company_name" placeholders replaced by the caller's resolved strings.
 */
package renrevik.common.basic.ui.privacy

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import renrevik.common.basic.BasicRoutes
import renrevik.common.basic.PrivacyType
import renrevik.common.basic.R
import renrevik.common.basic.widget.RenrevikTopBar

/**
 * appNameRes and companyNameRes must be string resource ids, since both are resolved with
 * stringResource.
 */
@Composable
fun PrivacyScreen(
    appNameRes: Int,
    companyNameRes: Int,
    navigateUp: () -> Unit,
    privacy: BasicRoutes.Privacy
) {
    // The Scaffold's inner padding goes on the column, so the text starts below the top bar.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            RenrevikTopBar(
                when (privacy.type) {
                    // The titles are fixed literals rather than resources, so they do not change
                    // with the locale.
                    PrivacyType.Privacy -> "隐私政策"
                    PrivacyType.User -> "用户协议"
                    PrivacyType.VIP -> "会员服务协议"
                }, navigateUp
            )
        },
        content = {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(it)
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp)
            ) {
                // The document texts hold "app_name" / "company_name" placeholders
                Text(
                    when (privacy.type) {
                        // Both when blocks cover every PrivacyType, so a new type needs a branch
                        // in each. replace swaps every occurrence, and text without a placeholder
                        // passes through unchanged.
                        PrivacyType.Privacy -> stringResource(R.string.privacy_text)
                            .replace("app_name", stringResource(id = appNameRes))
                            .replace("company_name", stringResource(id = companyNameRes))

                        PrivacyType.User -> stringResource(R.string.user_text)
                            .replace("app_name", stringResource(id = appNameRes))
                            .replace("company_name", stringResource(id = companyNameRes))

                        PrivacyType.VIP -> stringResource(R.string.vip_text)
                            .replace("app_name", stringResource(id = appNameRes))
                            .replace("company_name", stringResource(id = companyNameRes))
                    }
                )
            }
        }
    )
}
