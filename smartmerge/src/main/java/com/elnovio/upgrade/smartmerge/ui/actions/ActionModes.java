/*
 * Chooses the action mode from application state, checking linkSource before moveSource, so
 * linking wins when both are set, and DEFAULT applies when neither is.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.state.ApplicationStateDatabase;

public enum ActionModes
{
	DEFAULT,
	LINKING_NODES,
	MOVING_ELEMENT;

	public static ActionModes getActionMode( ApplicationStateDatabase applicationState )
	{
		if( applicationState.state().linkSource() != null )
		{
			return LINKING_NODES;
		}
		else if( applicationState.state().moveSource() != null )
		{
			return MOVING_ELEMENT;
		}
		else
		{
			return DEFAULT;
		}
	}
}
