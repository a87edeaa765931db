package ru.prideren.data.api.misc;

/** Created by AppModule; the app calls no endpoint of it. */
public interface MiscService {
}
