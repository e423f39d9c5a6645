package unnamed

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

/**
 * Material 3 Text for the app's decompiled Java composables, which can't call Text itself (its
 * name is mangled for its Color and TextUnit parameters): [text] in [style], else the current one.
 */
@Composable
fun PlainText(text: String?, style: TextStyle?) {
    Text(text.orEmpty(), style = style ?: LocalTextStyle.current)
}
