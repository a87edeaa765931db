/*
 * Reply to creating a server-side payment: its status, the kind of confirmation it needs and,
 * where given, the URL for that confirmation.
 */
package ru.prideren.data.api.premium;

public class CreateYookassaPaymentResult {

    /**
     * Payment states, matched to the server's values by name.
     */
    public enum Status { PENDING, SUCCEEDED, CANCELED }

    public enum ConfirmationType { EXTERNAL, REDIRECT, OTHER }

    private Status status;
    private ConfirmationType confirmationType;
    private String confirmationUrl;

    public Status getStatus() {
        return status;
    }

    public ConfirmationType getConfirmationType() {
        return confirmationType;
    }

    public String getConfirmationUrl() {
        return confirmationUrl;
    }
}
