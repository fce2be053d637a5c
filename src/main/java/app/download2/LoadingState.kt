package app.download2

/** The onboarding's download state as the pager reads it. */
interface LoadingState {
    /** True while a download runs: the pager stays on its last page. */
    val isLoading: Boolean

    /** Passed on to the download section as its reload flag. */
    val isEnabled: Boolean
}
