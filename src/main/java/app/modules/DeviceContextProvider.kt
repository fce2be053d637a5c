package app.modules

import android.content.Context
import app.guide.MapboxOfflineMapService

object DeviceContextProvider {
    /**
     * The offline map service of the app (a singleton in AppComponent).
     */
    @JvmStatic
    fun provideDeviceContext(context: Context): MapboxOfflineMapService = MapboxOfflineMapService(context)
}
