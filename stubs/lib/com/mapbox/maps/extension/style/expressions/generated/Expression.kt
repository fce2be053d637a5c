// Stand-in for com.mapbox.maps.extension.style.expressions.generated.Expression of the Mapbox maps
// SDK (com.mapbox.maps:android, not served on Maven Central): the builders the app calls. An
// expression is kept as its style-spec JSON form (["operator", args...] or a literal), which
// toJson writes out; the stand-in map does not evaluate expressions.
package com.mapbox.maps.extension.style.expressions.generated

import com.mapbox.bindgen.Value

class Expression private constructor(private val json: Any?) : Value() {

    /** The expression in the style specification's JSON form. */
    fun toJson(): String = write(json)

    override fun toString(): String = toJson()

    /** Collects the arguments of one operator. */
    open class ExpressionBuilder(private val operator: String) {
        internal val arguments = mutableListOf<Any?>()

        fun addArgument(expression: Expression): ExpressionBuilder = apply { arguments.add(expression.json) }
        fun literal(value: String): ExpressionBuilder = addArgument(Companion.literal(value))
        fun literal(value: Double): ExpressionBuilder = addArgument(Companion.literal(value))
        fun literal(value: Long): ExpressionBuilder = addArgument(Companion.literal(value))
        fun literal(value: Boolean): ExpressionBuilder = addArgument(Companion.literal(value))
        fun get(block: ExpressionBuilder.() -> Unit): ExpressionBuilder = addArgument(Companion.get(block))
        fun eq(block: ExpressionBuilder.() -> Unit): ExpressionBuilder = addArgument(Companion.eq(block))
        fun has(block: ExpressionBuilder.() -> Unit): ExpressionBuilder = addArgument(Companion.has(block))
        fun gte(block: ExpressionBuilder.() -> Unit): ExpressionBuilder = addArgument(Companion.gte(block))
        fun lt(block: ExpressionBuilder.() -> Unit): ExpressionBuilder = addArgument(Companion.lt(block))
        fun toNumber(block: ExpressionBuilder.() -> Unit): ExpressionBuilder = addArgument(Companion.toNumber(block))
        fun zoom(): ExpressionBuilder = addArgument(Companion.zoom())

        open fun build(): Expression = Expression(listOf(operator) + arguments)
    }

    /** The arguments of interpolate: the interpolation type, the input and the stops. */
    class InterpolatorBuilder(operator: String) : ExpressionBuilder(operator) {
        fun linear(): InterpolatorBuilder = apply { addArgument(Companion.linear()) }

        /** One stop: its input value and output value, in that order. */
        fun stop(block: ExpressionBuilder.() -> Unit): InterpolatorBuilder =
            apply { arguments.addAll(ExpressionBuilder("stop").apply(block).arguments) }
    }

    /** The sections of a formatted text. */
    class FormatBuilder : ExpressionBuilder("format") {
        fun formatSection(content: Expression): FormatBuilder = apply {
            addArgument(content)
            // Each section is followed by an empty options object. The SDK's formatSection also
            // takes a block that fills these options (font scale, text colour, fonts), which this
            // stub leaves out.
            arguments.add(emptyMap<String, Any?>())
        }
    }

    companion object {
        fun literal(value: String): Expression = Expression(value)
        fun literal(value: Double): Expression = Expression(value)
        fun literal(value: Long): Expression = Expression(value)
        fun literal(value: Boolean): Expression = Expression(value)
        fun zoom(): Expression = Expression(listOf("zoom"))
        fun linear(): Expression = Expression(listOf("linear"))
        fun get(block: ExpressionBuilder.() -> Unit): Expression = build("get", block)
        fun eq(block: ExpressionBuilder.() -> Unit): Expression = build("==", block)
        fun has(block: ExpressionBuilder.() -> Unit): Expression = build("has", block)
        fun gte(block: ExpressionBuilder.() -> Unit): Expression = build(">=", block)
        fun lt(block: ExpressionBuilder.() -> Unit): Expression = build("<", block)
        fun all(block: ExpressionBuilder.() -> Unit): Expression = build("all", block)
        fun toNumber(block: ExpressionBuilder.() -> Unit): Expression = build("to-number", block)
        fun toString(block: ExpressionBuilder.() -> Unit): Expression = build("to-string", block)
        fun switchCase(block: ExpressionBuilder.() -> Unit): Expression = build("case", block)
        fun interpolate(block: InterpolatorBuilder.() -> Unit): Expression =
            InterpolatorBuilder("interpolate").apply(block).build()
        fun format(block: FormatBuilder.() -> Unit): Expression = FormatBuilder().apply(block).build()

        private fun build(operator: String, block: ExpressionBuilder.() -> Unit): Expression =
            ExpressionBuilder(operator).apply(block).build()

        private fun write(value: Any?): String = when (value) {
            null -> "null"
            is String -> "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
            is List<*> -> value.joinToString(",", "[", "]") { write(it) }
            is Map<*, *> -> value.entries.joinToString(",", "{", "}") { write(it.key.toString()) + ":" + write(it.value) }
            else -> value.toString()
        }
    }
}
