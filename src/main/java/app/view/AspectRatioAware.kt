package app.view

interface AspectRatioAware {

    /**
     * Callers may pass any float; the property from createProperty stores negatives as 0.
     */
    fun setAspectRatio(aspectRatio: Float)

    companion object {

        // Aspect ratio starts at 0 and is never allowed to become negative
        fun createProperty() = property(0.0f) { it.coerceAtLeast(0.0f) }
    }
}
