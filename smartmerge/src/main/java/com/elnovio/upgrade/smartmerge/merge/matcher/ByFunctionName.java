package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.Content;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Match by the name of a function, once parameters are stripped. For instance <code>setPropertyValue(this.getA())</code>
 * and <code>setPropertyValue(this.getB())</code> would match as the <code>setPropertyValue</code> node, because the parameters
 * are stripped off.
 */
public class ByFunctionName implements MatchKeyBuilder {

    private final String _attr;

    public ByFunctionName(String attr) {
        _attr = attr;
    }

    @Override
    public Optional<MatchKey> create(MergeTreeIndex index, MergeNode node) {
        Content content = node.trait(_attr);
        // A node without the attribute gets no key.
        if (content == null) {
            return Optional.empty();
        }
        String value = content.value();

        // The value is cut at the first "(". "setPropertyValue(this.getA())" gives
        // "setPropertyValue", and a value with no "(" is kept whole.
        int pos = value.indexOf("(");
        String strippedValue = pos == -1 ? value : value.substring(0, pos);
        // The key includes the attribute name, so equal names under different attributes don't
        // match.
        return Optional.of(new MatchKey(getClass().getName() + "@" + _attr + " = " + strippedValue));
    }

    @Override
    public List<String> getHints() {
        return Collections.singletonList(SmartMergeBundle.message("merge.matchHint.ByFunctionName", _attr));
    }
}
