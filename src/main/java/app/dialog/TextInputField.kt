/*
 * Renders a full-width editable text field inside a white, rounded, bordered row, with a gray
 * placeholder shown while the value is empty. The caller owns the text: each edit is passed to
 * valueChange, and the field shows only what comes back as textValue.
 */
package app.dialog

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The field keeps no state of its own, so if valueChange does not update textValue, typing leaves
 * the shown text unchanged.
 */
@Composable
fun TextInputField(
    textValue: String,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    valueChange: (String) -> Unit
){
    val textStyle = TextStyle(
        color = Color.Black,
        fontSize = 18.sp
    )

    // Plain text keyboard; every other option keeps its default.
    val keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Text)

    // Keyed on valueChange, so the wrapper lambda is rebuilt only when the caller passes a
    // different callback.
    val notifyValueChange = remember(valueChange) {
        { newValue: String ->
            valueChange(newValue.ifEmpty { "" })
        }
    }

    BasicTextField(
        value = textValue,
        modifier = modifier.fillMaxWidth(),
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        onValueChange = notifyValueChange,
        decorationBox = { innerTextField ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // The background comes before the border, so the white fill is a square-cornered
                // rectangle under a 10dp rounded border of 5% black, with the 15dp padding inside
                // both.
                Row(
                    modifier = Modifier
                        .background(Color.White)
                        .border(
                            border = BorderStroke(
                                1.dp,
                                SolidColor(
                                    Color.Black.copy(alpha = 0.05f)
                                )
                            ),
                            shape = RoundedCornerShape(10.dp)
                        )
                        .padding(15.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Stacks the placeholder and the editing area at the start edge, so they
                    // overlap instead of sitting side by side.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // Checks the caller's textValue, so the placeholder disappears once the
                        // caller accepts the first character.
                        if (textValue.isEmpty()) {
                            Text(
                                text = placeholder,
                                color = Color.Gray,
                                fontSize = 16.sp
                            )
                        }
                        // Draws the editable text and cursor on top of the placeholder.
                        innerTextField()
                    }
                }
            }
        }
    )
}
