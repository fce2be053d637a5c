package app.modules

import android.content.Context
import app.guide.SharedLocationManager

/** Factory of the location manager that AppComponent calls for its singleton. */
object SharedLocationManagerProvider {
    @JvmStatic
    fun provideSharedLocationManager(module: DataModule, context: Context): SharedLocationManager =
        SharedLocationManager(context, module.scope)
}
