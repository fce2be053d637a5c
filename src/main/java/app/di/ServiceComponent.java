/*
 * The ServiceComponentBuilder builds this for one Service, and the matching inject overload fills
 * that service's injected members, with one overload per service class.
 */
package app.di;

import com.quavimex.cleverguide.android.services.BackgroundDownloadService;
import com.quavimex.cleverguide.android.services.BackgroundService;
import dagger.hilt.internal.GeneratedComponent;

/** Injects the app's two services with the application singletons. */
public abstract class ServiceComponent implements dagger.hilt.android.components.ServiceComponent, GeneratedComponent
{
    public abstract void inject(BackgroundDownloadService backgroundDownloadService);

    public abstract void inject(BackgroundService backgroundService);
}
