/*
 * Turns XML hidden inside comments of PCF files back into live nodes. Each comment below an
 * element is parsed under a synthetic root. When that yields nodes, they are imported into the
 * page, elements are flagged with __disabled="true", and the nodes take the comment's place in
 * their original order.
 */
package com.elnovio.upgrade.steps.ferrite.pl;

import com.elnovio.upgrade.common.util.XmlDomUtil;
import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The strategy here is to parse those 'weird' elements into the DOM model as if they weren't commented out,
 * adding additional attribute __disabled='true' and merge
 * it into the original XML in place of the same level comment.
 */
public class DisabledPcfElementsUpgradeStep extends BaseUpgradeStep {

    protected DisabledPcfElementsUpgradeStep(StepMetadata metadata) {
        super(metadata);
    }

    @Override
    public void execute(
            @NotNull final UpgradeContext context,
            @NotNull final UpgradeStepLogger logger,
            @NotNull final UpgradeStepsConfig config) {
        new UpgradeStepHelper(context.getModule(), logger, config)
                .withXmlUpgrader(this::parseDisabledPCFWidgets)
                .upgrade(PredefinedUpgradeStepFileSet.PCFS);
    }

    private void parseDisabledPCFWidgets(final Document tree) {
        StreamingXmlUtil.nodesStream(tree, "//*/comment()", Comment.class).forEach(this::upgradeDisabledNodes);
    }

    private void upgradeDisabledNodes(final Comment comment) {
        List<Node> commentedNodes = parseCommentedOutNodes(comment.getTextContent());
        // An empty list, from text that is not well-formed XML or holds only whitespace, leaves
        // the comment exactly as it was.
        if (!commentedNodes.isEmpty()) {
            Node parent = comment.getParentNode();
            for (Node child : commentedNodes) {
                // Every node needs importing, including the comments made by getNodeFromComment,
                // since all were created in the separate comment document.
                Node importedChild = parent.getOwnerDocument().importNode(child, true);

                if (importedChild instanceof Element) {
                    ((Element) importedChild).setAttribute("__disabled", "true");
                }

                // Inserting each node before the same comment keeps them in the order they had
                // inside it. The comment is removed only after all are placed.
                parent.insertBefore(importedChild, comment);
            }
            parent.removeChild(comment);
        }
    }

    @NotNull
    private static List<Node> parseCommentedOutNodes(@NotNull String commentBody) {
        try {
            // The wrapper root lets a comment holding several sibling elements or loose text parse
            // as one document. Any parse failure returns an empty list instead of propagating.
            Document commentDocument = XmlDomUtil.readDocument("<_COMMENTED_OUT_>" + commentBody + "</_COMMENTED_OUT_>", true);
            return StreamingXmlUtil.childrenOf(commentDocument.getDocumentElement())
                    .map(childNode -> getNodeFromComment(commentDocument, childNode))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Nullable
    private static Node getNodeFromComment(@NotNull Document commentedDocument, @NotNull Node childNode) {
        // Example: the body <Label id="a"/> note yields a Label element and a comment ' note'. A
        // Code element stays a comment holding its text in CDATA. Blank text and other node kinds
        // return null and are filtered out.
        if (childNode instanceof Element) {
            Element childElement = (Element) childNode;
            if (childElement.getTagName().equals("Code")) {
                return commentedDocument.createComment(" <Code><![CDATA[" + childElement.getTextContent() + "]]></Code> ");
            } else {
                return childNode;
            }
        } else if (childNode instanceof Text) {
            if (((Text) childNode).getData().trim().length() != 0) {
                return commentedDocument.createComment(((Text) childNode).getData());
            }
        }
        return null;
    }
}
