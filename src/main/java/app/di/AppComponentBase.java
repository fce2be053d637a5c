package app.di;

import com.quavimex.cleverguide.CleverGuideApp;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The application component as the app and Hilt's component managers see it: it injects the
 * application and hands out the builders of the retained-activity and service components.
 */
public abstract class AppComponentBase implements
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        GeneratedComponent
{
    public abstract void inject(CleverGuideApp app);

    @Override
    public abstract ServiceComponentBuilder serviceComponentBuilder();
}
