/*
 * The bundle loads once at class initialisation; an absent key makes getMessage throw
 * MissingResourceException.
 */
package crawler.schedule;

import java.util.ResourceBundle;

/**
 * 消息资源, read from messages.properties
 */
public final class MessageResources {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages");

    public static String getMessage(String key) {
        return BUNDLE.getString(key);
    }
}
