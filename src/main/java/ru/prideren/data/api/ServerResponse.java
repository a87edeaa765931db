/*
 * Envelope that the account and premium calls return: a success flag, the typed data and an error
 * message.
 */
package ru.prideren.data.api;

/** The server's envelope: {"success": .., "data": .., "error": ..}. */
public class ServerResponse<T> {

    /**
     * No setters or constructor: these fields are filled only by deserialization, and success
     * stays false when the reply lacks it.
     */
    private boolean success;
    private T data;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
