package app.color.dsl

import app.color.model.RgbaColor

/**
 * Builds an RgbaColor: components in red, green, blue order, alpha 1 unless set.
 */
fun rgba(block: RgbaBuilder.() -> Unit): RgbaColor = RgbaBuilder().apply(block).build()

class RgbaBuilder {
    private val components = mutableListOf<Int>()
    private var alpha = 1.0

    fun addComponent(value: Int) {
        components.add(value)
    }

    fun setAlpha(value: Double) {
        alpha = value
    }

    fun build(): RgbaColor = RgbaColor(components.toList(), alpha)
}
