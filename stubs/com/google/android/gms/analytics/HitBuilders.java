/*
 * Stand-in for Google Analytics, which cannot be had here: each builder returns the values that
 * were set on it as the hit's map.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> mHit = new LinkedHashMap<String, String>();

        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            // This stub keeps the raw URL under "campaignUrl"; the real builder parses campaign
            // parameters out of the URL instead.
            mHit.put("campaignUrl", url);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(mHit);
        }
    }

    public static class EventBuilder {

        private final Map<String, String> mHit = new LinkedHashMap<String, String>();

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(mHit);
        }
    }
}
