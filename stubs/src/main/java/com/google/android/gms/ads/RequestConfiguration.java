// Stand-in for the mobile ad SDK's request configuration: it keeps the values it is given.
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_G = "G";

    private final int a;
    private final int b;
    private final String maxAdContentRating;

    private RequestConfiguration(Builder builder) {
        a = builder.a;
        b = builder.b;
        maxAdContentRating = builder.maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder().a(a).b(b).setMaxAdContentRating(maxAdContentRating);
    }

    public static class Builder {
        private int a = -1;
        private int b = -1;
        private String maxAdContentRating;

        public Builder a(int value) {
            a = value;
            return this;
        }

        public Builder b(int value) {
            b = value;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
