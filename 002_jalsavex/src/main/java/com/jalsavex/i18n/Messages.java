package com.jalsavex.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of a resource bundle, formatted with their arguments.
 */
public class Messages {

    private final ResourceBundle bundle;

    public Messages(final String bundleName) {
        // Looked up for the default locale of the JVM.
        bundle = ResourceBundle.getBundle(bundleName);
    }

    /**
     * The text under the key, its {0}, {1}, ... replaced by the arguments.
     */
    public String getMsg(final String key, final Object... args) {
        // A missing key throws MissingResourceException. MessageFormat treats a single quote as an
        // escape, so a literal quote in the text must be written as two.
        return MessageFormat.format(bundle.getString(key), args);
    }
}
