package ru.prideren.data.api.config;

/** Created by AppModule; the app calls no endpoint of it. */
public interface RemoteConfigService {
}
