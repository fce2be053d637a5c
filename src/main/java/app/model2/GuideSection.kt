/*
 * Groups filter options under one titled guide section.
 */
package app.model2

class GuideSection (
    val title: String,
    val items: List<FilterOption>
)
