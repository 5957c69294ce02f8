/*
 * Wraps another provider for the node-linking mode held in the application state. Outside that
 * mode every call goes to the wrapped provider unchanged. Inside it, only start tags and comment
 * nodes that Merger.canLink accepts as targets for the current link source get one shared
 * presentation with a link icon, a tooltip and a NodeLinkCompleteAction. Every other object gets
 * null instead of its normal presentation.
 */
package com.elnovio.upgrade.smartmerge.ui.presentation;

import static com.elnovio.upgrade.smartmerge.SmartMergeBundle.message;
import com.elnovio.upgrade.smartmerge.editor.Presentation;
import com.elnovio.upgrade.smartmerge.editor.PresentationProvider;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.merge.Merger;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.storage.View;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.structure.text.XmlMergeNodeTextMapping;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;
import com.elnovio.upgrade.smartmerge.ui.actions.AbstractNodeAction;
import com.elnovio.upgrade.smartmerge.ui.actions.MergeEditors;
import com.elnovio.upgrade.smartmerge.ui.actions.NodeLinkCompleteAction;
import com.elnovio.upgrade.smartmerge.ui.actions.NodeLinkStartAction;

import javax.swing.Icon;

/** Decorator provider to allow user to select a link to a node */
public class LinkingNodePresentationProvider implements PresentationProvider
  {
  private final PresentationProvider _provider;
  private final View<ApplicationState> _applicationState;
  private final Presentation _canLinkToPresentation;

  public LinkingNodePresentationProvider( final PresentationProvider provider,
                                          final TextTreeEditor editor,
                                          final View<ApplicationState> applicationState,
                                          final MergeEditors editors )
    {
    _provider = provider;
    _applicationState = applicationState;
    // Built once and reused for every target; getAction creates a fresh NodeLinkCompleteAction on
    // each call, bound to the editor, state and editors passed in here.
    _canLinkToPresentation = new Presentation()
      {
      public Icon[] gutterIcons()
        {
        return new Icon[]{ SmartMergeIcons.LINK_TO_ICON };
        }

      public String getTooltip()
        {
        return message( "merge.node.linkTo" );
        }

      public AbstractNodeAction getAction( )
        {
        return new NodeLinkCompleteAction( editor, applicationState, editors );
        }
      };
    }

  public Presentation getPresentation( final ModelObject source )
    {
    if ( !NodeLinkStartAction.isLinking( _applicationState ) )
      {
      return _provider.getPresentation( source );
      }
    else if ( ( XmlMergeNodeTextMapping.isStartTag( source ) || source.getMergeNode().isComment() ) &&
              Merger.canLink( source.getMergeNode().getLink( LinkType.MERGED ),
                              NodeLinkStartAction.getLinkSource( _applicationState ) ) )
      {
      return _canLinkToPresentation;
      }
    else
      {
      return null;
      }
    }
  }
