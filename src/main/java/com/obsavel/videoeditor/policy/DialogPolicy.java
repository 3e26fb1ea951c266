package com.obsavel.videoeditor.policy;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Whether the GDPR consent dialog applies: the device's country is in the EU/EEA or the UK. */
public class DialogPolicy {
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
            "SE", "GB", "IS", "LI", "NO");
    private static DialogPolicy instance;
    private Boolean required;

    public static synchronized DialogPolicy getInstance() {
        if (instance == null) {
            instance = new DialogPolicy();
        }
        return instance;
    }

    /** Works the answer out once, at start-up. */
    public void checkPolicy(Context context) {
        required = GDPR_COUNTRIES.contains(Locale.getDefault().getCountry().toUpperCase(Locale.US));
    }

    public boolean isGdprRequired(Context context) {
        if (required == null) {
            checkPolicy(context);
        }
        return required;
    }
}
