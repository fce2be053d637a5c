// Stand-in for io.appmetrica.analytics.AppMetricaConfig of AppMetrica analytics
// (io.appmetrica.analytics:analytics): only the members the app calls. The real library sends the
// events to the analytics service, which is not reached from here.
package io.appmetrica.analytics;

/** The activation settings: the API key and the switches the app sets. */
public class AppMetricaConfig {
    public final String apiKey;
    public final Boolean logs;
    public final Boolean locationTracking;
    public final Boolean dataSendingEnabled;

    private AppMetricaConfig(Builder builder) {
        apiKey = builder.apiKey;
        logs = builder.logs;
        locationTracking = builder.locationTracking;
        dataSendingEnabled = builder.dataSendingEnabled;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;
        private Boolean logs;
        private Boolean locationTracking;
        private Boolean dataSendingEnabled;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withLogs() {
            logs = true;
            return this;
        }

        public Builder withLocationTracking(boolean enabled) {
            locationTracking = enabled;
            return this;
        }

        public Builder withDataSendingEnabled(boolean enabled) {
            dataSendingEnabled = enabled;
            return this;
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig(this);
        }
    }
}
