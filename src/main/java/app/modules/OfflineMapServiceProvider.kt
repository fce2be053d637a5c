package app.modules

import android.content.Context
import app.guide.MapboxOfflineMapService

object OfflineMapServiceProvider {
    /**
     * The offline map service of the app (a singleton in AppComponent).
     */
    @JvmStatic
    fun provideOfflineMapService(context: Context): MapboxOfflineMapService = MapboxOfflineMapService(context)
}
