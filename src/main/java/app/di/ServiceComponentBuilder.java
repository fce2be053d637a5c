package app.di;

import android.app.Service;

/** Builds the service component for one service. */
public interface ServiceComponentBuilder extends dagger.hilt.android.internal.builders.ServiceComponentBuilder
{
    @Override
    ServiceComponentBuilder service(Service service);

    @Override
    ServiceComponent build();
}
