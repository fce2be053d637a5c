package app.metrics

interface HistogramRecorder {
    /**
     * Accepts and discards every sample; nothing is stored.
     */
    object NoOpHistogramRecorder : HistogramRecorder {
        override fun recordHistogram(histogramName: String, value: Long, threshold: String) = Unit
    }
    /**
     * Records a histogram sample to a histogram with name `histogramName`.
     */
    fun recordHistogram(histogramName: String, value: Long, threshold: String)
}
