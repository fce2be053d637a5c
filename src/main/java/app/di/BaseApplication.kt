package app.di

import android.app.Application
import com.quavimex.cleverguide.CleverGuideApp
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Holds the application component (Hilt's application base): built on first use, it injects the
 * application before its onCreate runs, and Hilt's activity and service managers find it here.
 */
abstract class BaseApplication : Application(), GeneratedComponentManagerHolder {
    private val componentManager = ApplicationComponentManager {
        AppComponent.builder().setAppModule(ApplicationContextModule(this)).build()
    }

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        (generatedComponent() as AppComponentBase).inject(this as CleverGuideApp)
        super.onCreate()
    }
}
