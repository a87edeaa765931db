package ru.prideren.data.repository.remote_config;

import io.reactivex.Completable;

import ru.prideren.data.api.config.RemoteConfigService;
import ru.prideren.data.preferences.ProgressPreferences;

public class RemoteConfigStorageFactory {

    /**
     * RemoteConfigService declares no endpoint, so a fetch has nothing to load: it completes at
     * once and the flags keep their stored values.
     */
    public static RemoteConfigStorage create(RemoteConfigService remoteConfigService, ProgressPreferences progressPreferences) {
        return (timeoutSeconds, force) -> Completable.complete();
    }
}
