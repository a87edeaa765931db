/*
 * Reply to getReviews: a list of reviews, each with an author and a text, filled by field name.
 */
package ru.prideren.data.api.premium;

import java.util.List;

public class PremiumReviewsResult {

    private List<Review> reviews;

    public List<Review> getReviews() {
        return reviews;
    }

    public static class Review {

        private String author;
        private String text;

        public String getAuthor() {
            return author;
        }

        public String getText() {
            return text;
        }
    }
}
