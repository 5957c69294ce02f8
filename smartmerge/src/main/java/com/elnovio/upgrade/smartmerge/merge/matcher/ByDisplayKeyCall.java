package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.Content;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * <code>&lt;msgproperty name="message" value="DisplayKey.get(&quot;displaykey.xyz&quot;)"/></code>
 * <BR/>
 * <code>DisplayKey.get(&quot;&displaykey.xyz");</code>
 * <BR/>
 * <code>property name="helpText" type="text">displaykey.Web.IdentificationSegment.Misc.TaxIdentifiers.ActiveDirectorySID.tooltip</property></code>
 * <BR/>
 * <code>&lt;Display key="displaykey.xyz.abcd"/></code>
 **/
public class ByDisplayKeyCall implements MatchKeyBuilder {

    public static final String DISPLAY_KEY_CALL_START_QUOT = "DisplayKey.get(&quot;";
    public static final String DISPLAY_KEY_CALL_END_QUOT = "&quot;)";
    public static final String DISPLAY_KEY_CALL_START = "DisplayKey.get('";
    public static final String DISPLAY_KEY_CALL_END = "')";

    public static final String DISPLAY_KEY = "displaykey.";

    private final String _attr;

    public ByDisplayKeyCall(String attr) {
        _attr = attr;
    }

    @Override
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        Content content = node.trait(_attr);
        // A node without the attribute gets no key, so it cannot match by this rule.
        if (content == null) {
            return Optional.empty();
        }
        String value = content.value();

        // Three forms are tried in order: the call with &quot; entities, then the call with single
        // quotes, then a bare "displaykey." prefix. Any other value is used unchanged. For
        // example, "DisplayKey.get('displaykey.a.b')" gives "displaykey.a.b", while
        // "displaykey.a.b" gives "a.b".
        String strippedValue = checkAndReplace(value, DISPLAY_KEY_CALL_START_QUOT, DISPLAY_KEY_CALL_END_QUOT)
                .orElse(checkAndReplace(value, DISPLAY_KEY_CALL_START, DISPLAY_KEY_CALL_END)
                        .orElse(checkAndReplace(value, DISPLAY_KEY, "")
                                .orElse(value)));

        // The key includes the attribute name, so only values from the same attribute can match.
        return Optional.of(new MatchKey(getClass().getName() + "@" + _attr + " = " + strippedValue));
    }

    /**
     * The value must start with start and end with end; both are cut off. An empty end only
     * requires the prefix.
     */
    Optional<String> checkAndReplace(String value, String start, String end) {
        return value.startsWith(start) && value.endsWith(end) ? Optional.of(value.substring(start.length(), value.length() - end.length())) : Optional.empty();
    }

    @Override
    public List<String> getHints() {
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.ByDisplayKeyCall", _attr));
    }
}
