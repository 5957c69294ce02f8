/*
 * Marks the nodes being moved while a move-selected-element operation is in progress. When the
 * application state holds a move source and isChildOfSourceNode places the object's node inside
 * it, the wrapped provider's presentation is kept but its gutter icons are replaced by a single
 * cut icon. Otherwise the wrapped provider's result is returned.
 */
package com.elnovio.upgrade.smartmerge.ui.presentation;

import com.elnovio.upgrade.smartmerge.editor.Presentation;
import com.elnovio.upgrade.smartmerge.editor.PresentationProvider;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.View;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;
import com.elnovio.upgrade.smartmerge.ui.actions.AbstractNodeAction;
import com.elnovio.upgrade.smartmerge.ui.actions.MoveSelectedElementCompleteAction;
import com.elnovio.upgrade.smartmerge.ui.actions.MoveSelectedElementStartAction;

import java.awt.Color;

import javax.swing.Icon;

public class MoveSelectedElementPresentationProvider implements PresentationProvider
  {
  private final PresentationProvider _provider;
  private final View<ApplicationState> _applicationState;

  public MoveSelectedElementPresentationProvider( final PresentationProvider provider, final View<ApplicationState> applicationState )
    {
    _provider = provider;
    _applicationState = applicationState;
    }

  public Presentation getPresentation( final ModelObject source )
    {
    // Fetched before the check so the anonymous presentation below can forward tooltip, colour,
    // action and strike-out to it.
    final Presentation presentation = _provider.getPresentation( source );
    final MergeNode node = source.getMergeNode();
    // Null when no move is in progress, which falls through to the plain delegated result at the
    // end.
    final MergeNode sourceNode = MoveSelectedElementStartAction.getMoveSource( _applicationState );
    if ( sourceNode != null &&
         node != null &&
         MoveSelectedElementCompleteAction.isChildOfSourceNode( sourceNode, node ) )
      {
      return new Presentation()
        {
        public Icon[] gutterIcons()
          {
          return new Icon[] { SmartMergeIcons.CUT_NODE };
          }

        public String getTooltip()
          {
          return presentation.getTooltip();
          }

        public Color getColor()
          {
          return presentation.getColor();
          }

        public AbstractNodeAction getAction()
          {
          return presentation.getAction();
          }

        public boolean shouldStrikeOut()
          {
          return presentation.shouldStrikeOut();
          }
        };
      }
    return _provider.getPresentation( source );
    }
  }
