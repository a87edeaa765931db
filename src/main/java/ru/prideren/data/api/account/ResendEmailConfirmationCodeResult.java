/*
 * Reply to resending the confirmation code; it carries no fields.
 */
package ru.prideren.data.api.account;

public class ResendEmailConfirmationCodeResult {
}
