/*
 * Decides how each side changed a text trait relative to base, and stores the resulting
 * MergeStatus on the merged node. Given a status, it also picks the merged text. Values are
 * compared after passing through the extractor, so texts the extractor maps to equal results count
 * as unchanged.
 */
package com.elnovio.upgrade.smartmerge.merge;

import static com.elnovio.upgrade.smartmerge.merge.ContentMergeUtil.Change.ADDED;
import static com.elnovio.upgrade.smartmerge.merge.ContentMergeUtil.Change.DELETED;
import static com.elnovio.upgrade.smartmerge.merge.ContentMergeUtil.Change.EDITED;
import static com.elnovio.upgrade.smartmerge.merge.ContentMergeUtil.Change.UNCHANGED;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableTable;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.MergeStatus;
import com.elnovio.upgrade.smartmerge.structure.storage.Content;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

public final class ContentMergeUtil {

  /**
   * Applied to every value before comparison, including null when a node or trait is absent.
   */
  private final UnaryOperator<String> extractor;

  public enum Change { ADDED, EDITED, DELETED, UNCHANGED }

  /**
   * Maps (left change, right change) to a status. The four missing pairs combine ADDED with EDITED
   * or DELETED, which would need base to be null and non-null at once, so computeChange never
   * produces them.
   */
  @SuppressWarnings("UnstableApiUsage")
  private static final ImmutableTable<Change, Change, MergeStatus> STATUSES =
          ImmutableTable.<Change, Change, MergeStatus>builder()
                  .put(UNCHANGED, UNCHANGED, MergeStatus.UNCHANGED)
                  .put(ADDED, UNCHANGED, MergeStatus.ADDED_LEFT)
                  .put(UNCHANGED, ADDED, MergeStatus.ADDED_RIGHT)
                  .put(ADDED, ADDED, MergeStatus.ADDED_BOTH)
                  .put(DELETED, UNCHANGED, MergeStatus.DELETED_LEFT)
                  .put(UNCHANGED, DELETED, MergeStatus.DELETED_RIGHT)
                  .put(DELETED, DELETED, MergeStatus.DELETED_BOTH)
                  .put(EDITED, UNCHANGED, MergeStatus.EDIT_LEFT)
                  .put(UNCHANGED, EDITED, MergeStatus.EDIT_RIGHT)
                  .put(EDITED, EDITED, MergeStatus.EDIT_BOTH)
                  .put(EDITED, DELETED, MergeStatus.EDIT_LEFT_DELETE_RIGHT)
                  .put(DELETED, EDITED, MergeStatus.DELETE_LEFT_EDIT_RIGHT)
                  .build();

  /**
   * The node must be the MERGED node. The base, left and right values are read from its linked
   * nodes under the same trait name.
   */
  void computeMergeStatus(MergeNode node, boolean isElement, String traitName) {
    Preconditions.checkNotNull(node);
    Preconditions.checkArgument(node.getLinkType() == LinkType.MERGED);

    MergeNode baseNode = node.getLink(LinkType.BASE);
    MergeNode leftNode = node.getLink(LinkType.LEFT);
    MergeNode rightNode = node.getLink(LinkType.RIGHT);
    String baseValue = featureValue(baseNode, traitName);
    String leftValue = featureValue(leftNode, traitName);
    String rightValue = featureValue(rightNode, traitName);

    // A missing side node counts as unchanged by taking the base value. For an element, this
    // happens only when the base node's parent also has no counterpart on that side. Otherwise the
    // null value makes the element count as deleted on that side.
    if (leftNode == null && (!isElement || hasNoParent(baseNode, LinkType.LEFT))) {
      leftValue = baseValue;
    }
    if (rightNode == null && (!isElement || hasNoParent(baseNode, LinkType.RIGHT))) {
      rightValue = baseValue;
    }

    MergeStatus status = computeMergeStatus(baseValue, leftValue, rightValue);

    node.updateTrait(traitName, content -> content.withMergeStatus(status));
  }

  private static boolean hasNoParent(MergeNode baseNode, LinkType linkType) {
    // False when there is no base node or it is top level.
    return baseNode != null && !baseNode.isTopLevel() && baseNode.getParent().getLink(LinkType.MERGED).getLink(linkType) == null;
  }

  @NotNull
  private MergeStatus computeMergeStatus(String base, String left, String right) {
    Change leftChange = computeChange(base, left);
    Change rightChange = computeChange(base, right);
    MergeStatus status = STATUSES.get(leftChange, rightChange);
    // Fails with IllegalStateException for a pair not in the table.
    Preconditions.checkState(status != null);
    return status;
  }

  /**
   * Base "a" with side null gives DELETED; base null with side "b" gives ADDED. Both null, or
   * values equal after extraction, give UNCHANGED; anything else gives EDITED.
   */
  private Change computeChange(String base, String side) {
    if (base != null && side == null) {
      return DELETED;
    }

    if (base == null && side != null) {
      return ADDED;
    }

    if (equals(base, side)) {
      return UNCHANGED;
    }

    return EDITED;
  }

  /**
   * Single-side additions, edits and unchanged or deleted statuses pass true. Edit-versus-delete
   * passes false and keeps the edited side, falling back to base when that side is null. Deleted
   * statuses keep the base text.
   */
  MergedContent generateMergedText(
          String base, String left, String right,
          MergeStatus status,
          BiFunction<String, String, String> conflictGenerator
  )
  {
    switch (status) {
      case ADDED_LEFT:
      case EDIT_LEFT:
        return new MergedContent(left, true);
      case ADDED_RIGHT:
      case EDIT_RIGHT:
        return new MergedContent(right, true);
      case EDIT_LEFT_DELETE_RIGHT:
        return (left != null) ? new MergedContent(left, false) : new MergedContent(base, false);
      case DELETE_LEFT_EDIT_RIGHT:
        return (right != null) ? new MergedContent(right, false) : new MergedContent(base, false);
      case DELETED_LEFT:
      case DELETED_RIGHT:
      case DELETED_BOTH:
      case UNCHANGED:
        return new MergedContent(base, true);
      case ADDED_BOTH:
      case EDIT_BOTH:
        return resolveEditBoth(base, left, right, conflictGenerator);
      default:
        throw new IllegalStateException("Unexpected status: " + status);
    }
  }

  /**
   * If one side matches base, the other side wins. If left and right match each other, left wins.
   * Only when all three differ is conflictGenerator applied to left and right, with a false flag.
   * With an extractor that trims, base "x", left "x " and right "y" yield "y".
   */
  private MergedContent resolveEditBoth(
          String baseValue,
          String leftValue,
          String rightValue,
          BiFunction<String, String, String> conflictGenerator
  )
  {
    if (equals(baseValue, leftValue)) {
      return new MergedContent(rightValue, true);
    }

    if (equals(baseValue, rightValue)) {
      return new MergedContent(leftValue, true);
    }

    if (equals(leftValue, rightValue)) {
      return new MergedContent(leftValue, true);
    }

    return new MergedContent(conflictGenerator.apply(leftValue, rightValue), false);
  }

  private boolean equals(String a, String b) {
    return Objects.equals(extractor.apply(a), extractor.apply(b));
  }

  /**
   * Returns null when the node is null, it lacks the trait, or the trait's value is null.
   */
  public static String featureValue(MergeNode node, String featureName) {
    return Optional.ofNullable(node)
            .map(n -> n.trait(featureName))
            .map(Content::value)
            .orElse(null);
  }

  ContentMergeUtil(UnaryOperator<String> extractor) {
    this.extractor = extractor;
  }

}
