package com.google.android.gms.tasks;

/** STAND-IN, not Google Play services: Play services and Google sign-in cannot be had here. A finished task: successful when it has a result. */
public class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return result != null;
    }

    public T getResult() {
        return result;
    }
}
