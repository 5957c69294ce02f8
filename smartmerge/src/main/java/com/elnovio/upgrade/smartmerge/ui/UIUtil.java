/*
 * Builds Swing pieces shared by the merge UI: HTML tooltips, icons, toolbar buttons, popup menus
 * and error dialogs. Icons are loaded at double resolution when the default screen device reports
 * a scale of 2, and are wrapped in RetinaIcon, which draws them at half their pixel size. Toolbars
 * and menus take actions in order, with a null action meaning a separator, and redundant
 * separators are dropped. Menu actions are filtered by the editor's editability and by the merge
 * type before they are added. Error dialogs give XML parse failures a formatted position message.
 */
package com.elnovio.upgrade.smartmerge.ui;

import com.google.common.html.HtmlEscapers;
import com.google.common.io.Resources;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.PersistingTextTreeEditor;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.ui.actions.MergeTypeAware;
import com.elnovio.upgrade.smartmerge.ui.actions.ReadOnlyAction;
import com.elnovio.upgrade.smartmerge.ui.actions.Toggleable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.xml.sax.SAXParseException;

@SuppressWarnings("MagicNumber,UtilityClass")
public class UIUtil
{
	public static String formatToolTip( String... plainTextLines )
	{
		return formatToolTip( Arrays.stream( plainTextLines ) );
	}

	public static String formatToolTip( Collection<String> plainTextLines )
	{
		return formatToolTip( plainTextLines.stream() );
	}

	/**
	 * Null lines are dropped, each remaining line is HTML-escaped, and the lines are joined with
	 * line breaks inside an html wrapper, so ("a<b", null, "c") gives "<html>a&lt;b<br>c</html>"
	 * and an empty stream gives "<html></html>".
	 */
	public static String formatToolTip( Stream<String> plainTextLines )
	{
		return plainTextLines
			.filter( Objects::nonNull )
			.map( HtmlEscapers.htmlEscaper()::escape )
			.collect( Collectors.joining( "<br>", "<html>", "</html>" ) );
	}

	public static void removeBorder( JComponent sp )
	{
		sp.setBorder( BorderFactory.createEmptyBorder() );
	}

	/**
	 * Look-and-feel failures are swallowed, so the current look and feel stays in place.
	 */
	public static void setNativeLookAndFeel()
	{
		try
		{
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		}
		catch( ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e )
		{
			// ignored
		}
	}

	/**
	 * Reads the private "scale" field of the default screen device by reflection and reports true
	 * only when it is an Integer equal to 2; headless environments, devices without the field and
	 * any reflection failure all give false.
	 */
	public static boolean isRetina()
	{
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		if( env.isHeadlessInstance() )
		{
			return false;
		}
		GraphicsDevice device = env.getDefaultScreenDevice();

		try
		{
			Field field = device.getClass().getDeclaredField( "scale" );

			if( field == null )
			{
				return false;
			}
			field.setAccessible( true );
			Object scale = field.get( device );

			if( !(scale instanceof Integer) || (Integer)scale != 2 )
			{
				return false;
			}
			return true;
		}
		catch( Exception ignore )
		{
		}
		return false;
	}

	public static Icon loadIcon( final String name )
	{
		return loadIcon( name, name );
	}
	public static Icon loadIcon( String name, String description )
	{
		boolean retina = isRetina();
		if( retina )
		{
			name = name + "@2";
		}
		URL url = Resources.getResource( UIUtil.class, "/icons/" + name + ".png" );
		return retina
		       ? new RetinaIcon( Toolkit.getDefaultToolkit().createImage( url ), description )
		       : new ImageIcon( Toolkit.getDefaultToolkit().createImage( url ), description );
	}

	public static Icon loadLowResIcon( String name )
	{
		URL url = Resources.getResource( UIUtil.class, "/icons/" + name + ".png" );
		return new ImageIcon( Toolkit.getDefaultToolkit().createImage( url ) );
	}

	/**
	 * The icon must be an ImageIcon or the cast throws; the grayed copy keeps its description and
	 * is wrapped in RetinaIcon on scale-2 screens so it is drawn at the same size as the original.
	 */
	public static Icon createDisabledIcon( Icon pressedIcon )
	{
		ImageIcon imageIcon = (ImageIcon)pressedIcon;
		Image image = GrayFilter.createDisabledImage( imageIcon.getImage() );
		return isRetina()
		       ? new RetinaIcon( image, imageIcon.getDescription() )
		       : new ImageIcon( image, imageIcon.getDescription() );
	}

	/**
	 * Because the button never requests focus, the accelerator is bound in the
	 * WHEN_IN_FOCUSED_WINDOW input map to the button's action, so the shortcut fires from anywhere
	 * in the window.
	 */
	public static void setupToolbarButton( AbstractButton btn )
	{
		btn.setRequestFocusEnabled( false );
		btn.setHideActionText( true );
		if( btn.getIcon() != null )
		{
			// disabled actions receive disabled icons, which looks bad in toolbars.
			// so we force the using of only one icon.
			Icon disabledIcon = createDisabledIcon( btn.getIcon() );
			btn.setPressedIcon( disabledIcon );
			btn.setDisabledIcon( disabledIcon );
			btn.setDisabledSelectedIcon( disabledIcon );
		}
		btn.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
		if( btn.getAction() != null )
		{
			KeyStroke keyStroke = (KeyStroke)btn.getAction().getValue( Action.ACCELERATOR_KEY );
			if( keyStroke != null )
			{
				btn.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( keyStroke, "doClick" );
				btn.getActionMap().put( "doClick", btn.getAction() );
			}
		}
	}

	/**
	 * A null action adds a separator, but only when the toolbar is not empty and does not already
	 * end in one; Toggleable actions get a JToggleButton so they show a selected state.
	 */
	public static void addToolbarAction( JToolBar toolbar, Action action )
	{
		if( action != null )
		{
			if( action instanceof Toggleable )
			{
				JToggleButton button = new JToggleButton( action );
				toolbar.add( button );
				setupToolbarButton( button );
			}
			else
			{
				setupToolbarButton( toolbar.add( action ) );
			}
		}
		else
		{
			if( !hasSeparatorAtEnd( toolbar ) )
			{
				toolbar.addSeparator();
			}
		}
	}

	public static void addMenuSeparator( JPopupMenu menu )
	{
		addMenuAction( menu, null );
	}

	public static void addMenuAction( JPopupMenu menu, Action action )
	{
		if( action != null )
		{
			menu.add( action );
		}
		else
		{
			if( !hasSeparatorAtEnd( menu ) )
			{
				menu.addSeparator();
			}
		}
	}

	/**
	 * Each factory is applied to the editor, and a factory may return null to request a separator;
	 * nulls always pass isValidAction, so separators survive filtering and are collapsed by
	 * addMenuAction.
	 */
	public static void setupMenuActions( JPopupMenu menu, PersistingTextTreeEditor editor, MergeType mergeType,
	                                     Stream<Function<PersistingTextTreeEditor, Action>> actions )
	{
		actions
			.map( f -> f.apply( editor ) )
			.filter( a -> isValidAction( editor, mergeType, a ) )
			.forEach( action -> addMenuAction( menu, action ) );
	}

	/**
	 * A non-null action passes only if it is a ReadOnlyAction or the editor is editable, and, in
	 * both cases, supports the merge type.
	 */
	public static boolean isValidAction( PersistingTextTreeEditor editor, MergeType mergeType, Action action )
	{
		return (action == null || action instanceof ReadOnlyAction || editor.isEditable()) && supportsMergeType( action, mergeType );
	}

	public static boolean supportsMergeType( Action action, MergeType mergeType )
	{
		return !(action instanceof MergeTypeAware) || ((MergeTypeAware)action).supportsMergeType( mergeType );
	}

	/**
	 * An empty container counts as ending in a separator, which stops a separator from ever being
	 * added first.
	 */
	private static boolean hasSeparatorAtEnd( JComponent container )
	{
		int componentCount = container.getComponentCount();
		return componentCount == 0 || container.getComponent( componentCount - 1 ) instanceof JSeparator;
	}

	/**
	 * Only JButton children are set up, so toggle buttons and other components are left as they
	 * are.
	 */
	public static void setupToolbar( JToolBar toolbar )
	{
		Arrays.stream( toolbar.getComponents() )
			.filter( c1 -> c1 instanceof JButton )
			.map( JButton.class::cast )
			.forEach( UIUtil::setupToolbarButton );
	}

	/**
	 * For a SAXParseException the message includes the public id, or "unknown" when it is null,
	 * plus the line, the column and the parser's message; dialogs have no parent component.
	 */
	public static void showError( Throwable throwable )
	{
		if( throwable instanceof SAXParseException)
		{
			SAXParseException parseException = (SAXParseException)throwable;

			String parseMessage = SmartMergeBundle.message( "tool.parseFailed",
				parseException.getPublicId() != null ? parseException.getPublicId() : "unknown",
				parseException.getLineNumber(), parseException.getColumnNumber(), parseException.getLocalizedMessage() );
			JOptionPane.showMessageDialog( null, parseMessage, SmartMergeBundle.message( "tool.errorDialogTitle" ), JOptionPane.ERROR_MESSAGE );
		}
		else
		{
			JOptionPane.showMessageDialog( null, throwable.getLocalizedMessage(), SmartMergeBundle.message( "tool.errorDialogTitle" ), JOptionPane.ERROR_MESSAGE );
		}


	}

	/**
	 * Holds a double-resolution image but reports half its pixel size, so a 32x32 image is laid
	 * out as 16x16 and paintIcon scales it into that box.
	 */
	private static final class RetinaIcon extends ImageIcon
	{
		public RetinaIcon( Image image, String description )
		{
			super( image, description );
		}

		@Override
		public void paintIcon( Component c, Graphics g, int x, int y )
		{
			ImageObserver io = getImageObserver();
			g.drawImage( getImage(), x, y, getIconWidth(), getIconHeight(), (io == null ? c : io) );
		}

		@Override
		public int getIconWidth()
		{
			return super.getIconWidth() / 2;
		}

		@Override
		public int getIconHeight()
		{
			return super.getIconHeight() / 2;
		}
	}
}
