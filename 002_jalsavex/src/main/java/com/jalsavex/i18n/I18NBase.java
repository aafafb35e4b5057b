package com.jalsavex.i18n;

/**
 * Base of the classes whose messages come from a resource bundle.
 */
public class I18NBase {

    protected final Messages Messages;

    public I18NBase(final String bundleName) {
        // The bundle is loaded once per instance. A missing bundle makes this constructor throw
        // MissingResourceException.
        Messages = new Messages(bundleName);
    }
}
