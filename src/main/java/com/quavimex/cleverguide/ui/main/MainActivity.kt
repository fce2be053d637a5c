/*
 * Hosts the app's Compose UI in one activity backed by a shared MainViewModel. onCreate registers
 * the activity with the view model's app context and starts its settings. It then either installs
 * the splash screen or, on a restore, sets a theme directly, and sets the Compose content with any
 * saved navigation bundle. A lifecycle observer reports foreground state to the view model. Memory
 * callbacks and onDestroy log analytics events that carry the device's low-memory flag, and
 * activity and permission results are forwarded to the view model.
 */
package com.quavimex.cleverguide.ui.main

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.main.LocalMainViewModel
import app.main.MainViewModel
import app.main.ThemeMode
import app.popup.showPopups
import app.theme.AppDimensions
import app.theme.LocalDensity
import app.theme.ThemedSurface

class MainActivity : BaseActivity() {
    /**
     * Obtained through viewModels, so the same instance survives configuration changes;
     * composables reach it through LocalMainViewModel.
     */
    private val viewModel by viewModels<MainViewModel>()
    /**
     * One AppDimensions instance per activity, provided to the composable tree as LocalDensity.
     */
    private val dimensions = AppDimensions()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before initSettings and setContent, so code reading currentActivity during those
        // calls finds this activity.
        viewModel.appContext.currentActivity().value = this
        viewModel.initSettings()
        // Null on a first launch, and also after a restore if no navController existed when the
        // instance was saved.
        val state = savedInstanceState?.getParcelable<Bundle>("nav_state")
        if (savedInstanceState != null) {
            // Restored instance: set the theme directly instead of installing the splash screen
            setTheme(2131886717)
        } else {
            // The splash screen stays visible while the condition returns true: until the stored
            // settings are read
            installSplashScreen().setKeepOnScreenCondition { viewModel.loadingFlow.value }
        }
        // The navigation bundle is read once in onCreate and handed to showPopups through
        // composeContent.
        setContent { composeContent(state) }
        lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    super.onStart(owner)
                    // onStart and onStop bracket the started period, so the view model holds true
                    // only while the activity is started.
                    viewModel.setForeground(true)
                }

                override fun onStop(owner: LifecycleOwner) {
                    viewModel.setForeground(false)
                    super.onStop(owner)
                }
            },
        )
    }

    @Composable
    fun composeContent(navState: Bundle?) {
        CompositionLocalProvider(
            LocalMainViewModel provides viewModel,
            LocalDensity provides dimensions,
        ) {
            ThemedSurface(isDark = viewModel.themeState.value == ThemeMode.Dark) {
                showPopups(viewModel, navState)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // memoryInfo is queried when the event is logged, so the flag reflects memory pressure at
        // that moment.
        viewModel.analyticsService.logEvent(
            "OnDestroy",
            mapOf("lowMemory" to viewModel.deviceService.memoryInfo().lowMemory),
        )
    }

    override fun onLowMemory() {
        super.onLowMemory()
        viewModel.analyticsService.logEvent(
            "OnActivityLowMemory",
            mapOf("lowMemory" to viewModel.deviceService.memoryInfo().lowMemory),
        )
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        viewModel.analyticsService.logEvent(
            "OnTrimMemory",
            mapOf("level" to level, "lowMemory" to viewModel.deviceService.memoryInfo().lowMemory),
        )
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is passed on; resultCode and data are not forwarded.
        viewModel.deviceService.handleActivityResult(requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results reach the view model after the superclass has handled them.
        viewModel.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is stored when navController is null, so the next onCreate receives a null
        // navigation state.
        if (viewModel.navController.value != null) {
            // saveState yields a Bundle stored as a Parcelable, which is why onCreate reads it
            // back with getParcelable<Bundle>.
            outState.putParcelable("nav_state", viewModel.navController.value!!.saveState())
        }
    }

    companion object
}
