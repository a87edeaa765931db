package ru.prideren.data.repository.remote_config;

import io.reactivex.Completable;

/** The remote configuration the feature flags come from; fetch brings it up to date. */
public interface RemoteConfigStorage {

    Completable fetch(int timeoutSeconds, boolean force);
}
