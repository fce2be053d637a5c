package app.aldelia

import android.text.TextUtils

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
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RangeSlider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import com.quavimex.cleverguide.R
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.bridevia.AldeLiaActiveFilters
import app.bridevia.AldeLiaFilterState

import app.theme.LocalDensity

/**
 * Share of [value] in [total] as a percentage; 0 when the value is missing or the total is zero.
 */
fun toPercent(value: Int?, total: Int): Float {
    // A missing value or a zero total gives 0 and avoids dividing by zero. Dividing as floats
    // keeps the fraction: 50 of 200 gives 25f, where integer division would give 0.
    if (value == null || total == 0) return 0f
    return 100 * (value.toFloat() / total)
}

@Composable
fun rangeFilterSheet(
    aldeLiaUiState: AldeLiaRangeState,
    aldeLiaActiveFilters: State<AldeLiaRange>) {
    val minPercent = toPercent(aldeLiaActiveFilters.value.minValue, aldeLiaUiState.maxAmount)
    // A 0 result (no max set, or a zero total) is shown as 100, so the upper thumb rests at the
    // right end of the slider.
    val maxPercent = toPercent(aldeLiaActiveFilters.value.maxValue, aldeLiaUiState.maxAmount)
        .let { if (it == 0f) 100f else it }
    // Both ends are percentages in 0..100, matching the slider's valueRange. Filtering is enabled
    // only when the range differs from the full 0..100.
    var sliderPosition = minPercent..maxPercent

    val dimensions = LocalDensity.current
    AldeLiaFilterBottomSheetContainer(
        title = aldeLiaUiState.title,
        subtitle = stringResource(id = 2131821089),
        resetEnabled = sliderPosition.start != 0f || sliderPosition.endInclusive != 100f,
        visible = aldeLiaUiState.visible,
        onApply = aldeLiaUiState.onApply,
        onReset = {
            sliderPosition = 0f..100f
            aldeLiaUiState.onReset.invoke()
        },
        aldeLiaUiState,
    ) {
        Row(
            modifier = Modifier.padding(vertical = dimensions.paddingSmall),
            horizontalArrangement = Arrangement.Start
        ) {
            val minText =
                if (aldeLiaActiveFilters.value.minValue != null) aldeLiaActiveFilters.value.minValue.toString() else ""
            // numericTextField passes only digit strings, and "0" for an empty field; one too long
            // for an Int counts as the largest Int. The min is a percentage of maxAmount.
            numericTextField(
                textValue = minText,
                modifier = Modifier.weight(1f),
                topStartRadius = 10.dp,
                bottomStartRadius = 10.dp,
                placeholder = aldeLiaUiState.minAmount.toString(),
                valueChange = { field ->
                    val minInPercent = toPercent(field.toIntOrNull() ?: Int.MAX_VALUE, aldeLiaUiState.maxAmount)
                    aldeLiaUiState.onMinChange.invoke(minInPercent)
                }
            )

            val maxText =
                if (aldeLiaActiveFilters.value.maxValue != null) aldeLiaActiveFilters.value.maxValue.toString() else ""
            // The max is a percentage of maxInputAmount, not maxAmount. A typed 0 maps to 100,
            // meaning no upper bound.
            numericTextField(
                textValue = maxText,
                modifier = Modifier.weight(1f),
                topEndRadius = 10.dp,
                bottomEndRadius = 10.dp,
                placeholder = (aldeLiaUiState.maxAmount.toString() + "+"),
                valueChange = { field ->
                    val fieldVal = field.toIntOrNull() ?: Int.MAX_VALUE
                    val fieldValInPercent = toPercent(fieldVal, aldeLiaUiState.maxInputAmount)
                    // zero means no upper bound, i.e. the full range
                    val sliderVal = if (fieldValInPercent == 0f) 100f else fieldValInPercent
                    aldeLiaUiState.onMaxChange.invoke(sliderVal)
                }
            )
        }

        // The slider reports percentages, the same unit the text fields send to onMinChange and
        // onMaxChange.
        RangeSlider(
            value = sliderPosition,
            onValueChange = { range ->
                aldeLiaUiState.onMinChange.invoke(range.start)
                aldeLiaUiState.onMaxChange.invoke(range.endInclusive)
            },
            valueRange = 0f..100f,
            onValueChangeFinished = {},
        )
    }
}

/**
 * Text field that only accepts digits; an emptied field is reported as "0".
 *
 * @param textValue Text value to be shown for the edit text
 * @param modifier Modifier applied to the text field
 * @param topStartRadius Top start corner radius of the border
 * @param topEndRadius Top end corner radius of the border
 * @param bottomEndRadius Bottom end corner radius of the border
 * @param bottomStartRadius Bottom start corner radius of the border
 * @param placeholder Placeholder when text field is empty
 * @param valueChange Callback function to listen when the text value is changed
 */
@Composable
fun numericTextField(
    textValue: String,
    modifier: Modifier = Modifier,
    topStartRadius: Dp = 0.dp,
    topEndRadius: Dp = 0.dp,
    bottomEndRadius: Dp = 0.dp,
    bottomStartRadius: Dp = 0.dp,
    placeholder: String = "",
    valueChange: (String) -> Unit) {

    // The field shows only textValue. A rejected edit never calls valueChange, so the text stays
    // as it was.
    BasicTextField(
        value = textValue,
        onValueChange = {
            if (TextUtils.isDigitsOnly(it)) valueChange.invoke(if (it.isEmpty()) "0" else it)
        },
        modifier = modifier.fillMaxWidth(),
        textStyle = TextStyle(
            color = Color.Black,
            fontSize = 18.sp,
        ),
        keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
        decorationBox = { innerTextField ->
            Column {
                Row(
                    modifier = Modifier
                        .background(Color.White)
                        .border(
                            BorderStroke(1.dp, SolidColor(Color.Black.copy(alpha = 0.05f))),
                            RoundedCornerShape(topStartRadius, topEndRadius, bottomEndRadius, bottomStartRadius)
                        )
                        .padding(15.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        contentAlignment = Alignment.CenterStart
                    )
                    {
                        // The placeholder sits in the same Box as the input and shows only while
                        // textValue is empty.
                        if (textValue.isEmpty()) Text(
                            text = placeholder,
                            color = Color.Gray,
                            fontSize = 16.sp
                        )
                        innerTextField()
                    }
                }
            }
        }
    )
}

/** The chosen bounds of one range, in its own unit; null is no bound. */
data class AldeLiaRange(val minValue: Int?, val maxValue: Int?)

/**
 * One range filter (price or duration) as [rangeFilterSheet] reads it: its limits, its sheet's
 * visibility ([visible]), apply ([onApply]), reset and slider callbacks (percent of
 * [maxAmount]); count and dismiss come from [filters].
 */
class AldeLiaRangeState(
    val title: String,
    val minAmount: Int,
    val maxAmount: Int,
    val visible: Boolean,
    val onApply: () -> Unit,
    val onReset: () -> Unit,
    val onMinChange: (Float) -> Unit,
    val onMaxChange: (Float) -> Unit,
    val filters: AldeLiaFilterState,
) {
    /** A typed upper bound is read against the same limit as the slider. */
    val maxInputAmount get() = maxAmount
}

@Composable
fun partnerPriceFilterSheet(aldeLiaUiState: AldeLiaFilterState, filtersState: State<AldeLiaActiveFilters>) = rangeFilterSheet(
    AldeLiaRangeState(
        stringResource(R.string.aldelia_filters_price_title), aldeLiaUiState.minPrice, aldeLiaUiState.maxPrice,
        aldeLiaUiState.isPriceSheetVisible, aldeLiaUiState.onPriceApply, aldeLiaUiState.onPriceReset,
        aldeLiaUiState.onFromPriceChange, aldeLiaUiState.onToPriceChange, aldeLiaUiState,
    ),
    rememberUpdatedState(AldeLiaRange(filtersState.value.fromPrice, filtersState.value.toPrice)),
)

@Composable
fun durationFilterSheet(aldeLiaUiState: AldeLiaFilterState, filtersState: State<AldeLiaActiveFilters>) = rangeFilterSheet(
    AldeLiaRangeState(
        stringResource(R.string.aldelia_filters_duration_title), aldeLiaUiState.minDuration, aldeLiaUiState.maxDuration,
        aldeLiaUiState.isDurationSheetVisible, aldeLiaUiState.onDurationApply, aldeLiaUiState.onDurationReset,
        aldeLiaUiState.onFromDurationChange, aldeLiaUiState.onToDurationChange, aldeLiaUiState,
    ),
    rememberUpdatedState(AldeLiaRange(filtersState.value.fromDuration, filtersState.value.toDuration)),
)
