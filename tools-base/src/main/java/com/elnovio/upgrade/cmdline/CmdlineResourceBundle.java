package com.elnovio.upgrade.cmdline;

import com.elnovio.upgrade.common.util.CommonBundle;
import com.elnovio.upgrade.common.util.MessageBundle;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * The contents table is empty, so every lookup falls through to the parent bundle loaded from the
 * properties file at construction.
 */
public class CmdlineResourceBundle extends ListResourceBundle implements MessageBundle {

    @NonNls
    private static final String BUNDLE = "l10n.CommandLineBundle";

    private final Object[][] contents;

    public CmdlineResourceBundle() {
        // Get a resource bundle with the message keys and values.
        ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);

        // This is still a ResourceBundle and can be used where we only need access to the key/value properties.
        setParent(bundle);
        this.contents = new Object[][]{
                // Arrays of key/value pairs go here
        };
    }

    /**
     * getString throws MissingResourceException for an unknown key; otherwise the text is
     * formatted with params.
     */
    public String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
        return CommonBundle.format(getString(key), params);
    }

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
