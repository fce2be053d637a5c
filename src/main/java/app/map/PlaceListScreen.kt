package app.map

import Q.J0_2
import Q.j_2
import Q.m_2
import Q.y1_2
import V0.h_2
import J.O0_2
import androidx.compose.foundation.d_2
import androidx.compose.foundation.layout.n_2
import androidx.compose.foundation.layout.q_2
import androidx.compose.ui.e_2
import app.model2.Route
import app.res.Drawables
import app.theme.AppDimensions
import app.theme.LocalDensity
import r.D_2
import w.G_2
import w.U_2
import w.b_2
import w.g_2

/**
 * Default for onSelect in PlaceItem when the defaultMask bit with value 4 is set; the id is
 * discarded, so a tap has no effect.
 */
private fun ignoreIndex(index: Int) = Unit

/**
 * Таблиця точок (по 1 у рядку).
 * Тап — обирає точку.
 */
fun PlaceGrid(
    places: List<Route>,
    selectPlace: (Int) -> Unit,
    listState: y.I_2,
    composer: m_2,
    changed: Int
) {
    // Every Route in places becomes one item, in list order; an empty list gives a grid with no
    // items.
    val composer1 = composer.j(-849830027)

    val modifier =
        androidx.compose.foundation.b_2.b(
            U_2.b(e_2.a_6),
            J.i0_2.a.a(composer1, J.i0_2.b).c(),
            null,
            2,
            null
        )


    // Only bits 7 to 9 of changed are forwarded (mask 0x380); for example, changed 0x3FF is passed
    // on as 0x380.
    y.h_2.a(
        y.b_2.b_3(1),
        modifier,
        listState,
        null,
        false,
        null,
        null,
        null,
        false,
        {
            buildPlaceGrid(places, selectPlace, it)
        },
        composer1,
        changed and 0x380,
        504
    )

    val scope = composer1.n()
    // With a non-null scope the lambda re-enters PlaceGrid with the same places, selectPlace and
    // listState; with null nothing is registered.
    if (scope != null) {
        scope.a { composer2: m_2, changedFlags: Int ->
            placeGridUpdate(
                places,
                selectPlace,
                listState,
                changed,
                composer2,
                changedFlags
            )
        }
    }

}

private fun buildPlaceGrid(
    places: List<Route>,
    selectPlace: (Int) -> Unit,
    gridScope: y.C_2
) {
    // The item count is places.size and PlaceItemContent reads places[index], so both must use the
    // same list; an index past its end throws.
    y.C_2.e(
        gridScope,
        places.size,
        null,
        null,
        null,
        Y.c_2.c(
            -1807299414,
            true,
            PlaceItemContent(places, selectPlace)
        ), 14, null
    )
}

private fun placeGridUpdate(
    places: List<Route>,
    selectPlace: (Int) -> Unit,
    listState: y.I_2,
    changed: Int,
    composer: m_2,
    changedFlags: Int
) {
    // Bit 0 of changed is set before J0_2.a, so 0x380 becomes 0x381.
    PlaceGrid(places, selectPlace, listState, composer, J0_2.a(changed or 1))
}

private fun PlaceItem(
    modifier: e_2?,
    place: Route,
    onSelect: (Int) -> Unit,
    composer: m_2,
    changed: Int,
    defaultMask: Int
) {
    val composer1 = composer.j(396772749)

    // The defaultMask bit with value 1 swaps the passed modifier for e_2.a_6, so null is only
    // acceptable with that bit set.
    val modifier1 = if ((defaultMask and 1) != 0) e_2.a_6 else modifier
    val onSelect1: (Int) -> Unit = if ((defaultMask and 4) != 0) {
        { index -> ignoreIndex(index) }
    } else {
        onSelect
    }

    // The as cast throws ClassCastException if the local holds anything other than AppDimensions.
    val dimensions = composer1.l(LocalDensity.getLocal()) as AppDimensions

    val companion = e_2.a_6
    val arrangement = b_2.a
    val verticalArrangement = arrangement.g()
    val alignments = c0.c_2.a

    // Column
    val columnPolicy = g_2.a(verticalArrangement, alignments.k(), composer1, 0)
    val columnHash = j_2.a(composer1, 0)
    val columnLocals = composer1.r()
    val columnModifier = androidx.compose.ui.c_2.e(composer1, companion)
    val nodes = B0.g_2.u1
    val columnFactory = nodes.a()
    if (composer1.m() !is Q.f_2<*>) {
        j_2.c()
    }
    // Each H call is matched by exactly one v call: column here, box at 187, label box at 251, row
    // at 311, badge at 361.
    composer1.H()
    if (composer1.g()) {
        composer1.M(columnFactory)
    } else {
        composer1.s()
    }
    val columnUpdater = y1_2.a(composer1)
    y1_2.c(columnUpdater, columnPolicy, nodes.e())
    y1_2.c(columnUpdater, columnLocals, nodes.g())
    val columnSetHash = nodes.b()
    if (columnUpdater.g() || columnUpdater.B() != columnHash) {
        columnUpdater.t(columnHash)
        columnUpdater.U(columnHash, columnSetHash)
    }
    y1_2.c(columnUpdater, columnModifier, nodes.f())

    val sized = q_2.h(companion, 0f, 1, null)

    // A tap anywhere on this box reports place.getId() through onSelect1.
    val clickable = d_2.d(
        q_2.i(
            sized,
            h_2.g(300f)
        ),
        false,
        null,
        null,
        { invokeSelect(onSelect1, place) },
        7,
        null
    )

    // Box з картинкою, що реагує на тап
    val boxPolicy = androidx.compose.foundation.layout.d_2.h(alignments.o(), false)
    val boxHash = j_2.a(composer1, 0)
    val boxLocals = composer1.r()
    val boxModifier = androidx.compose.ui.c_2.e(composer1, clickable)
    val boxFactory = nodes.a()
    if (composer1.m() !is Q.f_2<*>) {
        j_2.c()
    }
    composer1.H()
    if (composer1.g()) {
        composer1.M(boxFactory)
    } else {
        composer1.s()
    }
    val boxUpdater = y1_2.a(composer1)
    y1_2.c(boxUpdater, boxPolicy, nodes.e())
    y1_2.c(boxUpdater, boxLocals, nodes.g())
    val boxSetHash = nodes.b()
    if (boxUpdater.g() || boxUpdater.B() != boxHash) {
        boxUpdater.t(boxHash)
        boxUpdater.U(boxHash, boxSetHash)
    }
    y1_2.c(boxUpdater, boxModifier, nodes.f())
    val boxScope = androidx.compose.foundation.layout.f_2.a
    PlaceImage(place.getImage(), boxScope.c(companion, alignments.o()), null, false, 0f, composer1, 0, 28)

    val labelBackground = E0.c_2.c(Drawables.label_background, composer1, 0)
    val contentScales = z0.h_2.a
    val labelScale = contentScales.c()
    val labelAligned = boxScope.c(companion, alignments.d())
    val spacing = 8f
    val labelPadded = n_2.m(labelAligned, h_2.g(spacing), 0f, 0f, h_2.g(6f), 6, null)
    // Width 30 and height 45 are shared by the label background image and the label text box, so
    // the text lies over the image.
    val labelWidth = 30f
    val labelWidthDp = h_2.g(labelWidth)
    val labelHeight = 45f
    D_2.a(
        labelBackground,
        "content description",
        q_2.r(labelPadded, labelWidthDp, h_2.g(labelHeight)),
        null,
        labelScale,
        0f,
        null,
        composer1,
        24632,
        104
    )

    // розмір шрифту мітки залежить від її довжини
    val length = place.getLabel().length
    // Length 2 gives 12, 3 gives 9 and 4 gives 8; any other length, including 0, 1 and 5 or more,
    // gives 14.
    val fontSize = when (length) {
        2 -> V0.w_2.e(12)
        3 -> V0.w_2.e(9)
        4 -> V0.w_2.e(8)
        else -> V0.w_2.e(14)
    }

    val labelBoxModifier = q_2.u(
        q_2.i(
            boxScope.c(n_2.m(companion, h_2.g(spacing), 0f, 0f, h_2.g(4f), 6, null), alignments.d()),
            h_2.g(labelHeight)
        ),
        h_2.g(labelWidth)
    )
    val labelBoxPolicy = androidx.compose.foundation.layout.d_2.h(alignments.o(), false)
    val labelBoxHash = j_2.a(composer1, 0)
    val labelBoxLocals = composer1.r()
    val labelBoxMaterialized = androidx.compose.ui.c_2.e(composer1, labelBoxModifier)
    val labelBoxFactory = nodes.a()
    if (composer1.m() !is Q.f_2<*>) {
        j_2.c()
    }
    composer1.H()
    if (composer1.g()) {
        composer1.M(labelBoxFactory)
    } else {
        composer1.s()
    }
    val labelBoxUpdater = y1_2.a(composer1)
    y1_2.c(labelBoxUpdater, labelBoxPolicy, nodes.e())
    y1_2.c(labelBoxUpdater, labelBoxLocals, nodes.g())
    val labelBoxSetHash = nodes.b()
    if (labelBoxUpdater.g() || labelBoxUpdater.B() != labelBoxHash) {
        labelBoxUpdater.t(labelBoxHash)
        labelBoxUpdater.U(labelBoxHash, labelBoxSetHash)
    }
    y1_2.c(labelBoxUpdater, labelBoxMaterialized, nodes.f())
    val label = place.getLabel()
    val colors = j0.v0_2.b
    val labelColor = colors.a()
    val textAligns = T0.i_2.b
    val labelAlign = textAligns.a()
    val labelTextModifier = boxScope.c(companion, alignments.m())
    val labelTextAlign = T0.i_2.h(labelAlign)
    O0_2.c(
        label, labelTextModifier, labelColor, fontSize, null, null, null, 0L, null, labelTextAlign, 0L, 0,
        false, 0, 0, null, null, composer1, 384, 0, 130544
    )
    // Matches the H at 251, so the name text below goes into the outer box, not the label box.
    composer1.v()

    val name = place.getName()
    val nameSize = V0.w_2.e(18)
    val nameAlign = textAligns.d()
    val nameColor = colors.g()
    O0_2.c(
        name,
        q_2.h(
            boxScope.c(
                q_2.i(n_2.m(companion, h_2.g(44f), 0f, 0f, 0f, 14, null), h_2.g(50f)),
                alignments.d()
            ),
            0f, 1, null
        ),
        nameColor, nameSize, null, null, null, 0L, null, T0.i_2.h(nameAlign), 0L, 0, false, 0, 0, null, null,
        composer1, 3456, 0, 130544
    )

    // W here and P at 388 run on both paths, whether or not the distance row is emitted.
    composer1.W(1125243428)
    // Zero, negative and NaN distances skip the row, since NaN > 0f is false.
    if (place.getDistance() > 0f) {
        // Row з іконкою та текстом відстані
        val rowModifier = q_2.A(
            n_2.i(boxScope.c(companion, alignments.n()), dimensions.getContentPadding()),
            null, false, 3, null
        )
        val rowPolicy = G_2.b(arrangement.f(), alignments.l(), composer1, 0)
        val rowHash = j_2.a(composer1, 0)
        val rowLocals = composer1.r()
        val rowMaterialized = androidx.compose.ui.c_2.e(composer1, rowModifier)
        val rowFactory = nodes.a()
        if (composer1.m() !is Q.f_2<*>) {
            j_2.c()
        }
        composer1.H()
        if (composer1.g()) {
            composer1.M(rowFactory)
        } else {
            composer1.s()
        }
        val rowUpdater = y1_2.a(composer1)
        y1_2.c(rowUpdater, rowPolicy, nodes.e())
        y1_2.c(rowUpdater, rowLocals, nodes.g())
        val rowSetHash = nodes.b()
        if (rowUpdater.g() || rowUpdater.B() != rowHash) {
            rowUpdater.t(rowHash)
            rowUpdater.U(rowHash, rowSetHash)
        }
        y1_2.c(rowUpdater, rowMaterialized, nodes.f())
        val distanceIcon = E0.c_2.c(Drawables.distance_icon, composer1, 0)
        val iconScale = contentScales.c()
        val iconPadded = n_2.m(companion, 0f, 0f, h_2.g(spacing), 0f, 11, null)
        val iconSize = 24f
        D_2.a(
            distanceIcon,
            "content description",
            q_2.r(iconPadded, h_2.g(iconSize), h_2.g(iconSize)),
            null,
            iconScale,
            0f,
            null,
            composer1,
            25016,
            104
        )

        val badgeModifier = q_2.i(
            androidx.compose.foundation.b_2.b(
                g0.e_2.a(companion, B.g_2.c(dimensions.getSmallPadding())),
                J.i0_2.a.a(composer1, J.i0_2.b).l(),
                null,
                2,
                null
            ),
            h_2.g(iconSize)
        )
        val badgePolicy = androidx.compose.foundation.layout.d_2.h(alignments.o(), false)
        val badgeHash = j_2.a(composer1, 0)
        val badgeLocals = composer1.r()
        val badgeMaterialized = androidx.compose.ui.c_2.e(composer1, badgeModifier)
        val badgeFactory = nodes.a()
        if (composer1.m() !is Q.f_2<*>) {
            j_2.c()
        }
        composer1.H()
        if (composer1.g()) {
            composer1.M(badgeFactory)
        } else {
            composer1.s()
        }
        val badgeUpdater = y1_2.a(composer1)
        y1_2.c(badgeUpdater, badgePolicy, nodes.e())
        y1_2.c(badgeUpdater, badgeLocals, nodes.g())
        val badgeSetHash = nodes.b()
        if (badgeUpdater.g() || badgeUpdater.B() != badgeHash) {
            badgeUpdater.t(badgeHash)
            badgeUpdater.U(badgeHash, badgeSetHash)
        }
        y1_2.c(badgeUpdater, badgeMaterialized, nodes.f())
        val distanceText = place.getDistanceText()
        val distanceColor = colors.g()
        val distanceSize = V0.w_2.e(11)
        O0_2.c(
            distanceText,
            boxScope.c(n_2.j(companion, dimensions.getSmallPadding(), h_2.g(0f)), alignments.e()),
            distanceColor, distanceSize, null, null, null, 0L, null, null, 0L, 0,
            false, 0, 0, null, null, composer1, 3456, 0, 131056
        )
        // Two closes in order: first the badge from 361, then the row from 311.
        composer1.v()
        composer1.v()
    }
    composer1.P()
    // Matches the box from 187; the v at 392 matches the column from 147.
    composer1.v()

    // Reuses the spacing value 8 that also offsets the label.
    w.K_2.a(q_2.h(q_2.i(companion, h_2.g(spacing)), 0f, 1, null), composer1, 6)
    composer1.v()

    val scope = composer1.n()
    if (scope != null) {
        scope.a { composer2: m_2, changedFlags: Int ->
            placeItemUpdate(modifier1, place, onSelect1, changed, defaultMask, composer2, changedFlags)
        }
    }
}

/**
 * selectPlace receives the Route id, not the list index the grid iterates by.
 */
private fun invokeSelect(onSelect: (Int) -> Unit, place: Route) {
    onSelect(place.getId())
}

private fun placeItemUpdate(
    modifier: e_2?,
    place: Route,
    onSelect: (Int) -> Unit,
    changed: Int,
    defaultMask: Int,
    composer: m_2,
    changedFlags: Int
) {
    // Same bit 0 rule as placeGridUpdate; defaultMask passes through unchanged, so defaults
    // resolve the same way on re-entry.
    PlaceItem(modifier, place, onSelect, composer, J0_2.a(changed or 1), defaultMask)
}

/**
 * Forwards every argument to PlaceItem unchanged.
 */
fun showPlaceItem(
    modifier: e_2?,
    place: Route,
    onSelect: (Int) -> Unit,
    composer: m_2,
    changed: Int,
    defaultMask: Int
) {
    PlaceItem(
        modifier,
        place,
        onSelect,
        composer,
        changed,
        defaultMask
    )
}
