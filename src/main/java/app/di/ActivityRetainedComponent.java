/*
 * Implements Hilt's retained-activity component together with the entry-point interfaces through
 * which Hilt's activity component manager and retained-lifecycle manager reach it.
 */
package app.di;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/** Lives across configuration changes of an activity; hands out the activity component's builder. */
public abstract class ActivityRetainedComponent implements
        dagger.hilt.android.components.ActivityRetainedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
        GeneratedComponent
{
    /**
     * The returned builder takes the activity through activity(Activity), then its build() returns
     * the ActivityComponent for that activity.
     */
    @Override
    public abstract ActivityComponentBuilder activityComponentBuilder();
}
