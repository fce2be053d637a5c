/*
 * Sets up the application at start: it plants the Timber debug logger, starts the Yandex MobileAds
 * SDK and initializes analytics. It also builds the app-wide Coil image loader with memory and
 * disk caches. analyticsService is used only after super.onCreate(), so it must be injected by the
 * time that call returns.
 */
package com.quavimex.cleverguide

import app.di.BaseApplication
import app.guide.AnalyticsService
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.util.DebugLogger
import com.yandex.mobile.ads.common.MobileAds
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import timber.log.Timber

class CleverGuideApp : BaseApplication(), ImageLoaderFactory {
    private val tag = "YandexMobileAds"

    val scope = GlobalScope

    @Inject
    lateinit var analyticsService: AnalyticsService
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .memoryCache {
                MemoryCache.Builder(this)
                    // Set the max size to 20% of the app's available memory.
                    .maxSizePercent(0.2)
                    .build()
            }
            .diskCache {
                // Images are stored under cacheDir/image_cache, which Android may clear when
                // storage runs low; the cache holds at most 50 MB.
                DiskCache.Builder().
                    directory(cacheDir.resolve("image_cache"))
                    .maxSizeBytes(50L * 1024 * 1024)  // 50 MB
                    .build()
            }
            .logger(DebugLogger())
            .crossfade(false)
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        // The logger is planted before the ad SDK starts, so the SDK's init callback log is
        // recorded.
        Timber.plant(Timber.DebugTree())
        MobileAds.initialize(this) {
            Timber.tag(tag).d("SDK initialized")
        }
        analyticsService.initialize(this)
    }
}
