package com.quavimex.cleverguide.android.services

import androidx.lifecycle.LifecycleService
import app.di.ServiceComponent
import dagger.hilt.android.internal.managers.ServiceComponentManager

/** The base of the app's download service: a LifecycleService, whose fields the component injects. */
abstract class BaseService : LifecycleService() {
    override fun onCreate() {
        // The component sets the @Inject fields before the service runs (Hilt's service base)
        (ServiceComponentManager(this).generatedComponent() as ServiceComponent).inject(this as BackgroundDownloadService)
        super.onCreate()
    }
}
