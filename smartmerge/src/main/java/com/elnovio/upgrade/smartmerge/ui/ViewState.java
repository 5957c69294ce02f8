/*
 * Immutable record of per-LinkType view details: caret position, mouse cursor and visible
 * rectangle. Each with method returns a new ViewState in which one vavr map has the new entry,
 * while the other two maps are shared with the old state. Vavr's put leaves the original map
 * unchanged, so older states stay valid snapshots.
 */
package com.elnovio.upgrade.smartmerge.ui;

import com.elnovio.upgrade.smartmerge.structure.LinkType;

import io.vavr.API;
import io.vavr.collection.Map;

import java.awt.Cursor;
import java.awt.Rectangle;

public class ViewState
{
	private final Map<LinkType, Integer> caretPositions;
	private final Map<LinkType, Cursor> cursors;
	private final Map<LinkType, Rectangle> visibleRects;

	public ViewState()
	{
		this( API.Map(), API.Map(), API.Map() );
	}

	private ViewState( Map<LinkType, Integer> caretPositions, Map<LinkType, Cursor> cursors, Map<LinkType, Rectangle> visibleRects )
	{
		this.caretPositions = caretPositions;
		this.cursors = cursors;
		this.visibleRects = visibleRects;
	}

	public Map<LinkType, Integer> caretPositions()
	{
		return caretPositions;
	}

	public Map<LinkType, Cursor> cursors()
	{
		return cursors;
	}

	public Map<LinkType, Rectangle> visibleRects()
	{
		return visibleRects;
	}

	/**
	 * Replaces any earlier position for the same linkType, since a map holds one value per key.
	 */
	public ViewState withCaretPosition( LinkType linkType, int position )
	{
		return new ViewState( caretPositions.put( linkType, position ), cursors, visibleRects );
	}

	public ViewState withCursor( LinkType linkType, Cursor cursor )
	{
		return new ViewState( caretPositions, cursors.put( linkType, cursor ), visibleRects );
	}

	public ViewState withVisibleRect( LinkType linkType, Rectangle rect )
	{
		return new ViewState( caretPositions, cursors, visibleRects.put( linkType, rect ) );
	}
}
