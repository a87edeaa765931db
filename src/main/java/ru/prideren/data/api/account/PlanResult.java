/*
 * Reply to getPlan: the account's plan as a plain string.
 */
package ru.prideren.data.api.account;

public class PlanResult {

    private String plan;

    public String getPlan() {
        return plan;
    }
}
