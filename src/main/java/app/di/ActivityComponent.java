package app.di;

import com.quavimex.cleverguide.ui.main.MainActivity;

import java.util.Map;

import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Per-activity component: the view model keys and the view model component's builder, which
 * Hilt's view model factories (by viewModels() and hiltViewModel()) read from it.
 */
public abstract class ActivityComponent implements
        dagger.hilt.android.components.ActivityComponent,
        DefaultViewModelFactories.ActivityEntryPoint,
        HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        GeneratedComponent
{
    @Override
    public abstract Map getViewModelKeys();

    @Override
    public abstract ViewModelComponentBuilder getViewModelComponentBuilder();

    public abstract void injectMainActivity(MainActivity mainActivity);
}
