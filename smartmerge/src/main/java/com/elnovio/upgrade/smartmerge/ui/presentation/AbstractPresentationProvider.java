/*
 * Builds the gutter icons, colour, strike-out flag, resolved overlay and tooltip that show a text
 * element's merge state. getPresentation first works out which Mergeable and feature name the
 * element stands for: an attribute, a feature's content, or the node itself under "#self". It then
 * asks the private helpers for status icons, colour and resolution, and lets node-level state
 * override them, namely deleted or commented chains and node additions or deletions. The tooltip
 * is built only when the returned presentation is asked for it, through computeTooltip, which uses
 * the subclass's featureDescription and, for "#self", the hints of the node's left, base and right
 * links.
 */
package com.elnovio.upgrade.smartmerge.ui.presentation;

import static com.elnovio.upgrade.smartmerge.SmartMergeBundle.message;
import com.elnovio.upgrade.smartmerge.editor.Presentation;
import com.elnovio.upgrade.smartmerge.editor.PresentationProvider;
import com.elnovio.upgrade.smartmerge.editor.SimplePresentation;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.MergeStatus;
import com.elnovio.upgrade.smartmerge.structure.Mergeable;
import com.elnovio.upgrade.smartmerge.structure.Resolution;
import com.elnovio.upgrade.smartmerge.structure.text.AttributeNode;
import com.elnovio.upgrade.smartmerge.structure.text.FeatureContentPointer;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.ui.Colors;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;
import com.elnovio.upgrade.smartmerge.ui.UIUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPresentationProvider implements PresentationProvider
  {
  public Presentation getPresentation( final ModelObject source )
    {
    final MergeNode node = source.getMergeNode();
    boolean              strikeOut = false;
    boolean              resolved  = false;
    Icon[]               gutterIcons  = null;
    Color                color     = null;
    Mergeable            mergeable;
    String               featureName;
    if ( source instanceof AttributeNode)
      {
      AttributeNode attributeNode = (AttributeNode)source;
      mergeable = attributeNode.attribute();
      featureName = attributeNode.getAttributeName();
      }
    else if ( source instanceof FeatureContentPointer )
      {
      mergeable = ((FeatureContentPointer)source).getContent();
      featureName = ((FeatureContentPointer)source).getFeatureName();
      }
    else
      {
      // Any other source stands for the node's own content, under the pseudo feature name "#self",
      // which computeTooltip and iconsForAddition both check for.
      featureName = "#self";
      mergeable = node.self();
      }

    // MergeNode sources skip the per-content flags below, so they get no gutter icons, no resolved
    // overlay and no strike-out except from a deleted chain.
    final boolean isMergeNode = source instanceof MergeNode;
    if ( !isMergeNode )
      {
      strikeOut = mergeable.getResolution() == Resolution.DELETED;
      resolved = isResolvedContent( node, mergeable );
      gutterIcons = getStatusIcons( node, featureName, mergeable );
      color = getStatusColor( mergeable.getMergeStatus() );
      }
    // The node's addition or deletion colour replaces the content colour for MergeNode sources and
    // for unchanged content. For example, an unchanged attribute of an element added on the left
    // is coloured like the added element, while an attribute with its own change keeps its own
    // colour.
    if ( ( isMergeNode ||
           mergeable.getMergeStatus() == MergeStatus.UNCHANGED ) &&
         ( node.getMergeStatus().isAddition() || node.getMergeStatus().isDeletion() ) )
      {
      color = getStatusColor( node.getMergeStatus() );
      }

    // Anything inside a deleted chain is struck out even if its own resolution is not DELETED.
    strikeOut |= node.isInDeletedChain();

    // The commented colour is applied last, so it wins over every status colour chosen above.
    if ( ( mergeable != null && mergeable.getResolution() == Resolution.COMMENTED ) ||
         node.isInCommentedChain() )
      color = Colors.COMMENTED;

    return new SimplePresentation( gutterIcons, color, strikeOut, resolved? SmartMergeIcons.RESOLVED_OVERLAY : null )
    {
    // The tooltip is computed on each call rather than up front, reading the captured mergeable's
    // current value and status; MergeNode sources have no tooltip.
    @Override
    public String getTooltip()
      {
      return source instanceof MergeNode? null : computeTooltip( node, featureName, mergeable.getValue(), mergeable.getMergeStatus() );
      }
    };
    }

  /**
   * Starts with one status line for the feature; for "#self" it adds lines saying which link hints
   * matched the node to its left, base and right counterparts. The first link that exists but has
   * no hints is taken as the origin, and the other two are reported against it; if no link fits
   * that test, no hint lines are added. Example: left present without hints, with base and right
   * both hinted "id", gives one line naming left+base+right matched by "id".
   */
  protected String computeTooltip( final MergeNode node, final String featureName, final String featureValue, final MergeStatus mergeStatus )
    {
    List<String> tooltipLines = new ArrayList<String>();
    final String featureDescription = featureDescription( featureName, featureValue, node );
    tooltipLines.add( getStatusMessage( featureDescription, mergeStatus ) );
    if ( "#self".equals( featureName ) )
      {
      final MergeNode left               = node.getLink( LinkType.LEFT );
      final String  leftLinkName   = message( "merge.left" );
      final String  leftLinkHints  = formatLinkHints( left );
      final MergeNode base               = node.getLink( LinkType.BASE );
      final String  baseLinkName   = message( "merge.base" );
      final String  baseLinkHints  = formatLinkHints( base );
      final MergeNode    right              = node.getLink( LinkType.RIGHT );
      final String  rightLinkName  = message( "merge.right" );
      final String  rightLinkHints = formatLinkHints( right );
      if ( left != null && leftLinkHints == null )
        {
        addLinkHints( tooltipLines, leftLinkName, baseLinkName, baseLinkHints, rightLinkName, rightLinkHints );
        }
      else if ( base != null && baseLinkHints == null )
        {
        addLinkHints( tooltipLines, baseLinkName, leftLinkName, leftLinkHints, rightLinkName, rightLinkHints );
        }
      else if ( right != null && rightLinkHints == null )
        {
        addLinkHints( tooltipLines, rightLinkName, leftLinkName, leftLinkHints, baseLinkName, baseLinkHints );
        }
      }

    return UIUtil.formatToolTip( tooltipLines );
    }

  /**
   * Subclasses supply the text that names the feature and its value inside each status message.
   */
  protected abstract String featureDescription( final String featureName, final String featureValue, final MergeNode node );

  /**
   * Maps each MergeStatus to its bundle message; a status not listed here throws
   * IllegalStateException, so a new status needs a case here too.
   */
  private String getStatusMessage( final String  featureDescription, final MergeStatus mergeStatus )
    {
    switch ( mergeStatus )
      {
      case UNCHANGED:
        return message( "merge.unchanged", featureDescription );
      case ADDED_LEFT:
        return message( "merge.addedLeft", featureDescription );
      case ADDED_RIGHT:
        return message( "merge.addedRight", featureDescription );
      case ADDED_BOTH:
        return message( "merge.addedBoth", featureDescription );
      case ADDED_USER:
        return message( "merge.addedUser", featureDescription );
      case DELETED_LEFT:
        return message( "merge.deletedLeft", featureDescription );
      case DELETED_RIGHT:
        return message( "merge.deletedRight", featureDescription );
      case DELETED_BOTH:
        return message( "merge.deletedBoth", featureDescription );
      case EDIT_LEFT:
        return message( "merge.editLeft", featureDescription );
      case EDIT_RIGHT:
        return message( "merge.editRight", featureDescription );
      case EDIT_BOTH:
        return message( "merge.editBoth", featureDescription );
      case EDIT_LEFT_DELETE_RIGHT:
        return message( "merge.editLeftDeleteRight", featureDescription );
      case DELETE_LEFT_EDIT_RIGHT:
        return message( "merge.deleteLeftEditRight", featureDescription );
      default:
        throw new IllegalStateException();
      }
    }

  /**
   * Returns null both for a missing link and for a link without hints, so callers cannot tell
   * these two cases apart.
   */
  private String formatLinkHints( final MergeNode linkTarget )
    {
    if ( linkTarget == null )
      return null;
    else
      return linkTarget.getLinkHints().map(Object::toString).orElse(null);
    }

  /**
   * Equal non-null hints are merged into one line naming all three sides. Otherwise each side with
   * hints gets its own line, and sides without hints are left out.
   */
  private void addLinkHints( final List<String> tooltip,
                             final String origin, final String linkName1, final String linkHints1, final String linkName2, final String linkHints2 )
    {
    if ( linkHints1 != null && linkHints1.equals(linkHints2) )
      tooltip.add( message( "merged.matchedBy", origin + "+" + linkName1 + "+" + linkName2, linkHints1 ) );
    else
      {
      if ( linkHints1 != null )
        tooltip.add( message( "merged.matchedBy", origin + "+" + linkName1, linkHints1 ) );
      if ( linkHints2 != null )
        tooltip.add( message( "merged.matchedBy", origin + "+" + linkName2, linkHints2 ) );
      }
    }

  /**
   * Only conflicting content can show the resolved overlay. It counts as resolved once its
   * resolution is anything but UNRESOLVED, or when the node sits in a commented chain.
   */
  private boolean isResolvedContent( final MergeNode node, final Mergeable mergeable )
    {
    return ( mergeable != null && mergeable.getMergeStatus().isConflict() ) &&
           ( mergeable.getResolution() != Resolution.UNRESOLVED ||
             node.isInCommentedChain() );
    }

  /**
   * Tests run in a fixed order and the first match wins, so if an edit-delete status also passes
   * isConflict it still gets EDIT_DELETE. Unchanged or unmatched statuses give null.
   */
  private Color getStatusColor( final MergeStatus mergeStatus )
    {
    if ( mergeStatus.isEditDeleteConflict() )
      return Colors.EDIT_DELETE;
    if ( mergeStatus.isConflict() )
      return Colors.CONFLICT;
    if ( mergeStatus.isAddition() )
      return Colors.ADDED;
    if ( mergeStatus.isDeletion() )
      return Colors.DELETED;
    if ( mergeStatus.isEdit() )
      return Colors.EDITED;
    return null;
    }

  @Nullable
  protected Icon[] getStatusIcons( final MergeNode node, final String feature, final Mergeable mergeable )
    {
    switch (mergeable.getMergeStatus())
      {
      case UNCHANGED:               return null;
      case ADDED_LEFT:              return iconsForAddition( node, feature, mergeable, new Icon[]{ SmartMergeIcons.ADDED_ICON, null } );
      case ADDED_RIGHT:             return iconsForAddition( node, feature, mergeable, new Icon[]{ null, SmartMergeIcons.ADDED_ICON } );
      case ADDED_BOTH:              return iconsForAddition( node, feature, mergeable, new Icon[]{ SmartMergeIcons.ADDED_ICON, SmartMergeIcons.ADDED_ICON } );
      case ADDED_USER:              return null;
      case DELETED_LEFT:            return new Icon[]{ SmartMergeIcons.DELETED_ICON, null };
      case DELETED_RIGHT:           return new Icon[]{ null, SmartMergeIcons.DELETED_ICON };
      case DELETED_BOTH:            return new Icon[]{ SmartMergeIcons.DELETED_ICON, SmartMergeIcons.DELETED_ICON };
      case EDIT_LEFT:               return new Icon[]{ SmartMergeIcons.EDITED_ICON, null };
      case EDIT_RIGHT:              return new Icon[]{ null, SmartMergeIcons.EDITED_ICON };
      case EDIT_BOTH:               return new Icon[]{ SmartMergeIcons.EDITED_ICON, SmartMergeIcons.EDITED_ICON };
      case EDIT_LEFT_DELETE_RIGHT:  return new Icon[]{ SmartMergeIcons.EDITED_ICON, SmartMergeIcons.DELETED_ICON };
      case DELETE_LEFT_EDIT_RIGHT:  return new Icon[]{ SmartMergeIcons.DELETED_ICON, SmartMergeIcons.EDITED_ICON };
      default:                      return null;
      }
    }

  @Nullable
  private Icon[] iconsForAddition( @NotNull final MergeNode node, @NotNull final String feature, @NotNull final Mergeable mergeable, @NotNull final Icon[] icons )
    {
    if ( feature.equals("#self") || mergeable.getMergeStatus() != node.getMergeStatus() || mergeable.getResolution() == Resolution.UNRESOLVED )
      return icons;
    else
      return null;
    }
  }
