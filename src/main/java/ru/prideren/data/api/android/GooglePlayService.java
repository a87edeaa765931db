package ru.prideren.data.api.android;

/** Created by AppModule; the app calls no endpoint of it. */
public interface GooglePlayService {
}
