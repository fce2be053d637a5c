/*
 * Renders one onboarding page in Compose, with a picture filling the free height above a fixed
 * 215dp block for the item's title and description. OnboardingPager reads the PagerState only to
 * learn whether the current page is the last one. On that page the text area shrinks, and two
 * ConsentRow entries and a line of terms and privacy links take the freed space.
 */
package app.download2

import android.annotation.SuppressLint
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import com.google.accompanist.pager.PagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.map.LinkText
import com.quavimex.cleverguide.R

@OptIn(ExperimentalFoundationApi::class)
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun OnboardingPager(item: OnboardingItem, pagerState: PagerState) {
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // weight(1f) gives the image all height left after the 10dp spacer and the 215dp block, so
        // on short screens the picture shrinks while the text block keeps its size.
        Box(
            modifier = Modifier.weight(1f)
        ) {
            Image(
                painter = painterResource(id = item.imageResId),
                contentDescription = "Image1",
                modifier = Modifier.fillMaxSize()
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        Column(
            modifier = Modifier.height(215.dp)
        ) {
            // The height depends on pagerState, not on which item this call draws. With pageCount
            // 3 and currentPage 2 it is 105dp, leaving 110dp of the 215dp for the consent rows and
            // links; otherwise it is 160dp.
            Column(
                modifier = Modifier
                    .height(
                        if (pagerState.currentPage == pagerState.pageCount - 1)
                            105.dp else 160.dp
                    )
                    .padding(start = 20.dp, end = 20.dp),
            ) {
                // heightIn caps the title at 48dp, about two lines at its 24sp line height under
                // default font scale, so a longer title cannot push the description down.
                Text(
                    text = item.title,
                    modifier = Modifier.heightIn(max = 48.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp,
                    style = MaterialTheme.typography.headlineSmall
                )
                // The description has no cap of its own and is limited only by the parent column's
                // fixed height.
                Text(
                    text = item.description,
                    modifier = Modifier.padding(top = 15.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Normal,
                    letterSpacing = 1.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            // The last page shows the consent switches and the legal links
            if (pagerState.currentPage == pagerState.pageCount - 1) {
                // Both rows are display-only, because enabled is false and onCheckedChange ignores
                // its argument. Internet usage always shows on, and promotional notifications
                // always show off.
                ConsentRow(
                    text = stringResource(R.string.allow_internet_usage),
                    extraText = stringResource(R.string.allow_internet_usage_text),
                    checked = true,
                    enabled = false,
                    onCheckedChange = {}
                )
                ConsentRow(
                    text = stringResource(R.string.promotional_notifications_segment),
                    extraText = stringResource(R.string.promotional_notifications_segment_text),
                    checked = false,
                    enabled = false,
                    onCheckedChange = {}
                )
                // weight(1f) takes what is left of the 215dp after the text column and both rows,
                // and BottomCenter pins the links to the bottom.
                Box(
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp, bottom = 5.dp)
                        .weight(1f),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    val fullText = stringResource(R.string.text_item_terms_and_privacy)
                    // The keys come from string resources in the same locale as fullText and pair
                    // each label with its link target.
                    val linkMap = mapOf(
                        stringResource(R.string.terms_and_conditions) to "https://onboarding-app.example/terms-of-use",
                        stringResource(R.string.privacy_policy) to "https://onboarding-app.example/privacy-policy",
                    )
                    // A 0.65 alpha is set in both style and color.
                    LinkText(
                        fullText = fullText,
                        hyperLinks = linkMap,
                        style = TextStyle(
                            color = Color.White
                                .copy(alpha = .65f),
                            textAlign = TextAlign.Center
                        ),
                        color = Color.White.copy(alpha = .65f),
                        textDecoration = TextDecoration.Underline,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}

/**
 * Draws a 24dp switch, its label and an optional smaller note on one vertically centred row. State
 * is hoisted to the caller, and enabled both blocks input and dims the texts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConsentRow(
    text: String,
    extraText: String,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // It provides no values, so the row composes with the locals already in scope.
    CompositionLocalProvider {
        // After fillMaxWidth, the second padding insets the content by 20dp on each side.
        Row(
            modifier = Modifier
                .padding(0.dp)
                .fillMaxWidth()
                .padding(
                    horizontal = 20.dp,
                    vertical = 2.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only enabled-state colours are set, so a disabled switch, as both onboarding rows
            // are, uses the default disabled colours.
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                modifier = Modifier
                    .padding(0.dp)
                    .size(24.dp),
                enabled = enabled,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White.copy(alpha = 0.85f),
                    checkedTrackColor = Color.White.copy(alpha = 0.85f),
                    checkedBorderColor = MaterialTheme.colorScheme.primary.copy(alpha = 1f),
                    checkedIconColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    uncheckedThumbColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    uncheckedTrackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                )
            )
            // The label alpha is 0.85 when enabled and 0.6 when disabled.
            Text(
                text = text,
                modifier = Modifier.padding(start = 2.dp),
                color = Color.White
                    .copy(alpha = if (enabled) 0.85f else .6f),
                fontSize = 14.sp
            )

            // isNotBlank skips an empty or whitespace-only note. Otherwise the note shows at 0.65
            // alpha when enabled and 0.45 when disabled.
            if (extraText.isNotBlank()) {
                Text(
                    text = extraText,
                    modifier = Modifier
                        .padding(start = 2.dp, top = 4.dp),
                    color = Color.White
                        .copy(alpha = if (enabled) 0.65f else 0.45f),
                    fontSize = 11.sp
                )
            }
        }
    }
}
