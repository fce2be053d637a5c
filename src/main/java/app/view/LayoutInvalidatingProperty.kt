package app.view

import android.view.View
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private class LayoutInvalidatingProperty<T>(value: T, private val onChange: ((T) -> T)?) :
    ReadWriteProperty<View, T> {
    private var value: T = value

    fun readValue(thisRef: View, property: KProperty<*>): T {
        return value
    }

    fun writeValue(thisRef: View, property: KProperty<*>, value: T) {
        // If onChange returns null, the raw value is stored instead of null.
        val normalized = onChange?.invoke(value) ?: value
        // Uses equals, so assigning an equal value triggers no layout pass.
        if (this.value != normalized) {
            this.value = normalized
            // Asks for a new measure and layout pass, for values that affect the view's size.
            thisRef.requestLayout()
        }
    }

    override fun getValue(thisRef: View, property: KProperty<*>): T {
        return readValue(thisRef, property)
    }

    override fun setValue(thisRef: View, property: KProperty<*>, value: T) {
        writeValue(thisRef, property, value)
    }
}

/**
 * A view property that asks for a new layout pass whenever it takes a different value; [onChange]
 * may normalise each value before it is stored.
 */
fun <T> property(value: T, onChange: ((T) -> T)? = null): ReadWriteProperty<View, T> =
    LayoutInvalidatingProperty(value, onChange)
