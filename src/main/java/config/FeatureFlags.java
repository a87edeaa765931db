package config;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import app.category.format.CategoryWordsBundle;
import app.category.format.ProductKind;

/**
 * The app's feature and paywall settings, fixed at their defaults: accounts on, "premium" naming,
 * checkout on the website, no rewarded-ad trial and no special offers.
 */
public class FeatureFlags {

    public enum SignInOrder {
        SIGN_IN_FIRST,
        SIGN_UP_FIRST
    }

    public enum Checkout {
        OPEN_WEBSITE,
        YOOKASSA_SDK
    }

    public enum Mode {
        PAID_WITH_TRIAL
    }

    public enum ShowRule {
        NEVER,
        ALWAYS,
        ALWAYS_EXCEPT_ONBOARDING
    }

    /** The rewarded-ad trial: whether it is offered, where in the plan list, and how many words it grants. */
    public static class TrialConfig {

        public enum Position {
            FIRST,
            LAST
        }

        private final boolean enabled;
        private final Position position;
        private final boolean preselected;
        private final Integer wordCount;

        TrialConfig(boolean enabled, Position position, boolean preselected, Integer wordCount) {
            this.enabled = enabled;
            this.position = position;
            this.preselected = preselected;
            this.wordCount = wordCount;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Position getPosition() {
            return position;
        }

        public boolean isPreselected() {
            return preselected;
        }

        public Integer getWordCount() {
            return wordCount;
        }
    }

    private final TrialConfig trialConfig = new TrialConfig(false, TrialConfig.Position.LAST, false, null);

    @Inject
    public FeatureFlags() {
    }

    public boolean isAccountsEnabled() {
        return true;
    }

    public boolean isAccountsForPremiumEnabled() {
        return true;
    }

    public SignInOrder getSignInOrder() {
        return SignInOrder.SIGN_IN_FIRST;
    }

    public boolean isOtherLangsEnabled() {
        return true;
    }

    public boolean isOtherAppsEnabled() {
        return true;
    }

    /** "Full version" instead of "premium" in the menu. */
    public boolean isFullVersionNaming() {
        return false;
    }

    /** "Full version" instead of "premium" on the premium screen. */
    public boolean isFullVersion() {
        return isFullVersionNaming();
    }

    /** "Full version" instead of "premium" on the word card. */
    public boolean hasFullVersion() {
        return isFullVersionNaming();
    }

    public Checkout getCheckoutMethod() {
        return Checkout.OPEN_WEBSITE;
    }

    public Mode getMode() {
        return Mode.PAID_WITH_TRIAL;
    }

    public TrialConfig getTrialConfig() {
        return trialConfig;
    }

    public ShowRule getShowRule() {
        return ShowRule.NEVER;
    }

    public boolean isReviewsEnabled() {
        return true;
    }

    public String getPlansVariant() {
        return "default";
    }

    public boolean isOfferEnabled() {
        return false;
    }

    public boolean isOnboardingOfferEnabled() {
        return false;
    }

    /** The plans shown when no server plan has a store product: the whole catalogue, none marked main. */
    public CategoryWordsBundle getDefaultPlans() {
        List<CategoryWordsBundle.Entry> entries = new ArrayList<>();
        for (String id : ProductKind.allIds()) {
            entries.add(new CategoryWordsBundle.Entry(ProductKind.fromId(id), null, null));
        }
        return new CategoryWordsBundle(entries, null);
    }
}
