/*
 * Holds what the product detail screen shows: values fixed at construction, plus Compose
 * MutableState holders for the partner product list, its total count, like flag, currency and
 * pagination, which can change later and recompose the readers.
 */
package app.place

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import app.model2.PartnerProduct
import app.bridevia.PaginationState
import app.model2.Badge

class ProductDetailState(
    val imagePaths: List<String>,
    val name: String,
    val placeNumber: Int,
    val audioFileId: Int? = null,
    val description: String? = null,
    val routes: List<Badge>,
    val galdaLin: MutableState<List<PartnerProduct>> = mutableStateOf(listOf()),
    val galdaLinCount: MutableState<Int> = mutableIntStateOf(0),
    val like: MutableState<Boolean> = mutableStateOf(false),
    val priceCurrency: MutableState<String?> = mutableStateOf(null),
    var isLoadingGaldaLin: MutableState<Boolean> = mutableStateOf(false),
    var galdaLinPaginationState: MutableState<PaginationState> = mutableStateOf(PaginationState()),
)
