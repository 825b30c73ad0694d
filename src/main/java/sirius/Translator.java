/*
 * Looks text up by key in a resource bundle that is loaded once at construction and named "menu"
 * unless another name is given. All three lookup methods share one path, so they return the same
 * text for the same key.
 */
package sirius;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Preklady textu z bundlu (menu.properties); neznamy klic se vraci beze zmeny
 */
public class Translator {

    private ResourceBundle bundle;

    public Translator() {
        this("menu");
    }

    public Translator(String bundleName) {
        try {
            // If the bundle can't be found, bundle stays null and every later lookup returns its
            // key as is; for example, translate("PortList") gives "PortList".
            bundle = ResourceBundle.getBundle(bundleName);
        } catch (MissingResourceException ex) {
            bundle = null;
        }
    }

    public String translate(String key) {
        // A null key returns null without touching the bundle, and containsKey avoids the
        // MissingResourceException that getString throws for an absent key.
        if (bundle == null || key == null || !bundle.containsKey(key)) {
            return key;
        }
        return bundle.getString(key);
    }

    public String getString(String key) {
        return translate(key);
    }

    public String getText(String key) {
        return translate(key);
    }
}
