package app.di;

import java.util.Map;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

/** Creates the view models: one provider per view model class, keyed by its name. */
public abstract class ViewComponent implements
        dagger.hilt.android.components.ViewModelComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint
{
    @Override
    public abstract Map getHiltViewModelMap();

    @Override
    public abstract Map getHiltViewModelAssistedMap();
}
