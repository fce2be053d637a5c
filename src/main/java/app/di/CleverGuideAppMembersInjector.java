/*
 * Assigns the application's analyticsService field directly, from a static helper that the private
 * constructor keeps from being instantiated.
 */
package app.di;

import com.quavimex.cleverguide.CleverGuideApp;

import app.guide.AnalyticsService;

/** Sets the application's @Inject fields. */
public final class CleverGuideAppMembersInjector
{
    private CleverGuideAppMembersInjector()
    {
    }

    public static void injectAnalyticsService(CleverGuideApp instance, AnalyticsService analyticsService)
    {
        instance.analyticsService = analyticsService;
    }
}
