package com.vallalor.keymanagement.messages;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Readable texts for users, kept in the UserFacingStrings.properties resource beside this class.
 */
public class UserFacingStrings {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(UserFacingStrings.class.getName());

    /**
     * @return the text for key, with {0}, {1}, ... replaced by the arguments.
     */
    public String getString(String key, Object... arguments) {
        return MessageFormat.format(BUNDLE.getString(key), arguments);
    }
}
