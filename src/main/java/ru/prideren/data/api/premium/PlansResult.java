/*
 * Reply to getPlans: the list of plan rows.
 */
package ru.prideren.data.api.premium;

import java.util.List;

public class PlansResult {

    private List<ServerPremiumPlan> plans;

    public List<ServerPremiumPlan> getPlans() {
        return plans;
    }
}
