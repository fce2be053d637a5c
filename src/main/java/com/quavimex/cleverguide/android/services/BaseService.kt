package com.quavimex.cleverguide.android.services

import androidx.lifecycle.LifecycleService

/** The base of the app's download service: a LifecycleService, whose fields the component injects. */
abstract class BaseService : LifecycleService()
