package app.map

import Q.m_2
import app.model2.Route

internal class PlaceItemContent(

    private val places: List<Route>,
    private val selectPlace: (Int) -> Unit,

) :
    (y.o_2, Int, m_2, Int) -> Unit {

    override fun invoke(itemScope: y.o_2, index: Int, composer: m_2, changed: Int) {
        drawItem(itemScope, index, composer, changed)
    }

    fun drawItem(
        itemScope: y.o_2,
        index: Int,
        composer: m_2,
        changed: Int
    ) {
        val dirty = if ((changed and 0x70) == 0) {
            changed or (if (composer.e(index)) 32 else 16)
        } else {
            changed
        }
        // пропуск, якщо індекс не змінився
        if ((dirty and 0x2d1) == 144 && composer.k()) {
            composer.L()
        } else {
            showPlaceItem(
                null,
                places.get(index),
                selectPlace, composer, 64, 1
            )
        }
    }
}
