/*
 * Shows a form for deleting an account with a mobile number and password, backed by the holder
 * from rememberDeleteAccountState, which keeps the field text, the confirm-dialog flag and the
 * process status. Typing writes straight into that holder. The main button only opens a
 * confirmation dialog, and only that dialog's Delete action calls deleteAccount, so deletion
 * always takes a second tap. ProcessDialog shows progress from the holder's status.
 */
package renrevik.common.basic.ui.delete

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import renrevik.common.basic.ui.delete.state.rememberDeleteAccountState
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus as ProcessStatus

/**
 * navigateUp is wired only to the back arrow. popUpToHome is never called here; it is passed to
 * deleteAccount to run from there.
 */
@Composable
internal fun DeleteAccountScreen(
    navigateUp: () -> Unit,
    popUpToHome: () -> Unit,
) {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
    ) { innerPadding ->
        val state = rememberDeleteAccountState()
        // Stacks the back arrow, headings, both fields and the button top to bottom. Both dialogs
        // sit outside this column.
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {
            IconButton(onClick = navigateUp, modifier = Modifier.statusBarsPadding()) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                )
            }

            // This and the next Text are separate, so "Welcome" and "Back" always render on two
            // lines in the same style.
            Text(
                modifier = Modifier.padding(start = 16.dp),
                text = "Welcome",
                color = Color.DarkGray,
                fontSize = 48.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Bold,
            )

            Text(
                modifier = Modifier.padding(start = 16.dp),
                text = "Back",
                color = Color.DarkGray,
                fontSize = 48.sp,
                fontStyle = FontStyle.Italic,
                fontWeight = FontWeight.Bold,
            )

            // Each edit replaces state.mobile with the full new text. The Phone keyboard type only
            // picks the soft keyboard, and nothing here checks the digits.
            OutlinedTextField(
                value = state.mobile,
                onValueChange = { state.mobile = it },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                ),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                label = {
                    Text("Mobile")
                },
            )

            // PasswordVisualTransformation masks only what is drawn, so state.password keeps the
            // plain text that deleteAccount later reads.
            OutlinedTextField(
                value = state.password,
                onValueChange = { state.password = it },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                ),
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                shape = RoundedCornerShape(16.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                label = {
                    Text("Password")
                },
            )

            // Checks neither field, so the dialog opens even when both are empty. The flag it sets
            // is read by the if-block below.
            Button(
                onClick = { state.openConfirmDialog = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
            ) {
                Text("Delete With Password")
            }
        }

        // The lambda runs when ProcessDialog asks to close and resets the status to Dismiss.
        // Without that reset, the dialog would keep showing its last status.
        ProcessDialog(status = state.processStatus) {
            state.processStatus = ProcessStatus.Dismiss
        }

        // The dialog is composed only while the flag is true. Tapping outside it and Cancel both
        // clear the flag, and Delete hands popUpToHome to deleteAccount.
        if (state.openConfirmDialog) {
            AlertDialog(
                onDismissRequest = {
                    state.openConfirmDialog = false
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            state.deleteAccount(popUpToHome)
                        }
                    ) {
                        Text("Delete")
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = {
                            state.openConfirmDialog = false
                        }
                    ) {
                        Text("Cancel")
                    }
                },
                title = {
                    Text(
                        text = "Delete Account",
                    )
                },
                text = {
                    Text(
                        text = "Delete your account?",
                    )
                },
            )
        }
    }
}
