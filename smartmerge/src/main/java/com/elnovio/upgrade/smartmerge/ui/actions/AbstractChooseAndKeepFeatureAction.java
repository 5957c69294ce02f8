/*
 * Base for actions that resolve a feature by copying the value from the reflection on one fixed
 * side into the target content and marking the resolution as KEPT. updateEnabled runs the
 * superclass check first and then sets the final enabled state. The action is enabled only when
 * the target is not UNCHANGED and the chosen side has a value.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeStatus;
import com.elnovio.upgrade.smartmerge.structure.Mergeable;
import com.elnovio.upgrade.smartmerge.structure.Resolution;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

import java.util.Optional;

abstract class AbstractChooseAndKeepFeatureAction extends KeepFeatureAction
{
	private final LinkType _side;

	AbstractChooseAndKeepFeatureAction( TextTreeEditor editor, LinkType side, String messageKeySuffix )
	{
		super( editor, messageKeySuffix );
		_side = side;
	}

	@Override
	public void updateEnabled( ModelObject source )
	{
		super.updateEnabled( source );
		MergeStatus status = getTargetContent( source ).getMergeStatus();
		setEnabled( status != MergeStatus.UNCHANGED && getValue( source ).isPresent() );
	}

	/**
	 * value.get() relies on updateEnabled having disabled the action when the side has no value;
	 * the caret offset within the feature is read before the value changes, so navigateTo can
	 * restore it after the merge node's text is rebuilt.
	 */
	@Override
	protected boolean performUndoableAction( ModelObject source )
	{
		Optional<String> value = getValue( source );

		getTargetContent( source ).setResolution( Resolution.KEPT );
		int delta = _editor.deltaInsideFeature( source );
		getTargetContent( source ).setValue( value.get() );
		_editor.getDocument().rebuildFromModel( source.getMergeNode() );
		_editor.navigateTo( source, delta );
		return true;
	}

	private Optional<String> getValue( ModelObject source )
	{
		return source.reflect( _side )
			.map( ModelObject::getTargetContent )
			.map( Mergeable::getValue );
	}
}
