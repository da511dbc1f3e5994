/*
 * Provides the shared parts of the account screens: a header with a back arrow and two large
 * italic lines, full-width fields and buttons with the same padding, and an agreement row. The row
 * pairs RenrevikCheckBox with text whose two titles are links built by appendLink. Each link calls
 * navigateToPrivacy with its own PrivacyType. The tick state belongs to the caller, which changes
 * it through onCheckedChange.
 */
package renrevik.common.basic.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import renrevik.common.basic.PrivacyType

/**
 * The back button and the two big words at the top of the account forms.
 */
@Composable
internal fun WelcomeHeader(title: String, navigateUp: () -> Unit) {
    // statusBarsPadding keeps the arrow below the status bar at the top of the screen; the icon
    // has no content description, so screen readers get no label for it.
    IconButton(
        onClick = { navigateUp() },
        modifier = Modifier.statusBarsPadding(),
    ) {
        Icon(
            imageVector = Icons.Filled.KeyboardArrowLeft,
            contentDescription = null,
        )
    }
    // The first line is always the fixed word Welcome and the second is the caller's title, in the
    // same style.
    for (text in listOf("Welcome", title)) {
        Text(
            text = text,
            modifier = Modifier.padding(start = 16.dp),
            color = Color.DarkGray,
            fontSize = 48.sp,
            fontWeight = FontWeight.Bold,
            fontStyle = FontStyle.Italic,
        )
    }
}

/**
 * One field of the account forms: a phone keyboard, or a masked password. Every keystroke goes to
 * onValueChange unfiltered; the keyboard type only picks the soft keyboard, and the mask affects
 * display only.
 */
@Composable
internal fun AccountField(value: String, onValueChange: (String) -> Unit, label: String, password: Boolean = false) {
    // The two paddings apply in turn, giving 16 dp above and 16 dp on each side.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .padding(horizontal = 16.dp),
        label = { Text(text = label) },
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else KeyboardType.Phone),
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
    )
}

/**
 * A full-width button padded like AccountField, so buttons line up with the fields above them.
 */
@Composable
internal fun AccountButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .padding(horizontal = 16.dp),
    ) {
        Text(text = text)
    }
}

/**
 * A clickable title in an agreement text; its tag equals its visible text.
 */
@Composable
internal fun AnnotatedString.Builder.appendLink(title: String, onClick: () -> Unit) {
    // The link color comes from the theme, which is why this builder extension has to be
    // composable.
    val styles = TextLinkStyles(style = SpanStyle(color = MaterialTheme.colorScheme.primary))
    // Clicks go straight to onClick; the tag is not read anywhere here.
    withLink(LinkAnnotation.Clickable(tag = title, styles = styles, linkInteractionListener = { onClick() })) {
        append(title)
    }
}

/**
 * The agreement tick and the links to the user agreement and the privacy policy, at the bottom
 * of the account forms.
 */
@Composable
internal fun ColumnScope.PrivacyAgreement(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    navigateToPrivacy: (PrivacyType) -> Unit,
) {
    // Centered in the parent column and lifted above the navigation bar, with 16 dp more below.
    Row(
        modifier = Modifier
            .align(alignment = Alignment.CenterHorizontally)
            .navigationBarsPadding()
            .padding(bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // At 12 dp with 4 dp before the 10 sp text; a tap calls onCheckedChange with the flipped
        // value.
        RenrevikCheckBox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier
                .padding(end = 4.dp)
                .size(12.dp),
        )
        // Only the two bracketed titles are clickable, each opening its own PrivacyType.
        val userPrivacyText = buildAnnotatedString {
            append("已阅读并同意")
            appendLink("《用户协议》") { navigateToPrivacy(PrivacyType.User) }
            append("和")
            appendLink("《隐私政策》") { navigateToPrivacy(PrivacyType.Privacy) }
        }
        // The text is white whatever the theme, so it needs a dark background behind the form to
        // be read.
        Text(
            text = userPrivacyText,
            style = TextStyle(color = Color.White),
            fontSize = 10.sp,
        )
    }
}
