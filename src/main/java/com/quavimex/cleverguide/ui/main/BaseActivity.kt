/*
 * Sets up dependency injection for the main activity. It takes the activity component from the
 * application's component and injects MainActivity's fields before the framework's onCreate runs.
 * Default view model creation goes through Hilt's factories. A SavedStateHandleHolder is prepared
 * after creation and cleared on destroy.
 */
package com.quavimex.cleverguide.ui.main

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.di.ActivityComponent
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Hilt's activity base: the activity component comes from the application's component, and view
 * models asked for with `by viewModels()` or `hiltViewModel()` are made by its factories.
 */
abstract class BaseActivity : ComponentActivity(), GeneratedComponentManagerHolder {
    private val componentManager by lazy { ActivityComponentManager(this) }
    private var savedStateHandleHolder: SavedStateHandleHolder? = null

    override fun componentManager(): ActivityComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        (generatedComponent() as ActivityComponent).injectMainActivity(this as MainActivity)
        // Injection comes before this call, so the fields are already set when restored fragments
        // or state read them during super.onCreate.
        super.onCreate(savedInstanceState)
        savedStateHandleHolder = componentManager.savedStateHandleHolder.also {
            // An invalid holder receives the activity's creation extras, so view models that take
            // a SavedStateHandle can still be built.
            if (it.isInvalid) it.setExtras(defaultViewModelCreationExtras)
        }
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers a destroy before onCreate has assigned the holder.
        savedStateHandleHolder?.clear()
    }
}
