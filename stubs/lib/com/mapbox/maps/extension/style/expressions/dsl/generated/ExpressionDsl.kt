// Stand-in for com.mapbox.maps.extension.style.expressions.dsl.generated of the Mapbox maps SDK
// (com.mapbox.maps:android, not served on Maven Central): the top-level get { } the app calls.
package com.mapbox.maps.extension.style.expressions.dsl.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** ["get", name]: a property of the feature. */
fun get(block: Expression.ExpressionBuilder.() -> Unit): Expression = Expression.get(block)
