package ru.prideren.data.repository;

/** The session token that requests carry as "Authorization: Bearer"; null or empty when signed out. */
public interface AuthTokenProvider {

    String getAuthToken();
}
