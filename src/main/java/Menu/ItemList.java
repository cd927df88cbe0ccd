/*
 * Scrollable column of MenuItems, stacked by their recorded heights and shifted by scrollY under a
 * header, a footer and a proportional scrollbar. Up and down go first to the focused item's
 * handleKey. When the item declines, focus moves to the adjacent item if that item is selectable,
 * and scrollToItem brings it into view. When the focused item is not selectable, the keys scroll
 * by one TextItem line instead. Raw soft keys fire the select or back command, and the scroll is
 * clamped after each handled key.
 */
package Menu;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import Util.ImageUtils;

final class ItemList extends Screen
{
    private static Font       font            = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
    private static int        lineHeight      = font.getHeight();
    static int[]              palette         = IconMenu.palette;
    private int               footerPadding   = 20;
    private int               headerHeight    = 24;
    private int               scrollX         = 0;
    /**
     * Initializers run in order, so headerHeight is 24 here. listHeight is fixed from the screen
     * size at construction.
     */
    private int               listTop         = headerHeight;
    private int               listX           = getWidth();
    private int               listHeight      = getHeight() - footerPadding - headerHeight;
    private Vector            items           = new Vector();
    private Vector            itemHeights     = new Vector();
    private int               totalHeight     = 0;
    private int               scrollY         = 0;
    private int               scrollStep      = TextItem.lineHeight;
    private CommandListener   listener        = null;
    private Command           backCommand     = null;
    private Command           selectCommand   = null;

    private String            title;

    private int               focusIndex      = 0;

    public ItemList( String label )
    {
        title = new String( label );
    }

    private boolean isScrollable()
    {
        return totalHeight > listHeight;
    }

    public final void addText( String text )
    {
        // Passes a width 12 px narrower than the screen to TextItem.
        addItem( new TextItem( null, text, getWidth() - 12 ) );
    }

    public final MenuItem getItem( int index )
    {
        return (MenuItem) items.elementAt( index );
    }

    public final void addItem( MenuItem item )
    {
        // Only a selectable first item is marked focused. focusIndex is 0 in either case.
        if ( items.size() == 0 && item.isSelectable() )
            item.setFocused( true );
        items.addElement( item );
        // The height is recorded when the item is added. onPaint stacks rows from these stored
        // values, while scrollToItem asks each item for its current height.
        totalHeight += item.getHeight();
        itemHeights.addElement( new Integer( item.getHeight() ) );
    }

    private void drawScrollbar( Graphics g )
    {
        if ( !isScrollable() )
        {
            return;
        }

        g.setColor( palette[ 0 ] );
        g.fillRect( listX + scrollX - 4, listTop, 4, listHeight );

        g.setColor( palette[ 1 ] );
        // The thumb covers the visible fraction of the content. For example, scrollY 50,
        // listHeight 200 and totalHeight 400 give top 25 and bottom 125, a thumb of 100.
        ImageUtils.fillRect( g, getWidth(), getHeight(), listX + scrollX - 4, listTop + scrollY * listHeight / totalHeight, 4, (scrollY + listHeight) * listHeight / totalHeight - scrollY * listHeight / totalHeight, palette[ 2 ] );
    }

    public final void onPaint( Graphics g )
    {
        g.drawImage( SplashScreen.logo, 0, 0, Graphics.LEFT | Graphics.TOP );
        for ( int height = 0, i = 0; i < items.size(); ++i )
        {
            MenuItem item = (MenuItem) items.elementAt( i );
            // Every item is drawn at x 5, even off-screen ones. The header and footer painted
            // afterwards cover anything that overflows.
            item.draw( g, getWidth(), getHeight(), 5, height - scrollY + headerHeight );
            height += ((Integer) itemHeights.elementAt( i )).intValue();
        }

        //Draw header/footer
        g.setFont( font );
        g.setColor( palette[ 0 ] );
        g.fillRect( 0, 0, getWidth(), headerHeight );
        g.fillRect( 0, getHeight() - footerPadding, getWidth(), footerPadding );
        g.setColor( 0 );
        g.drawString( title, getWidth() >> 1, (headerHeight - lineHeight) >> 1, Graphics.HCENTER | Graphics.TOP );
        g.setColor( 0 );

        if ( selectCommand != null )
            drawLeftLabel( g, selectCommand.getLabel() );
        if ( backCommand != null )
            drawRightLabel( g, backCommand.getLabel() );
        drawScrollbar( g );
    }

    public final void onKey( int key, int action )
    {
        if ( action != 0 )
        {
            return;
        }
        int gameAction = toGameAction( key );
        // At least one item must exist, or elementAt throws.
        MenuItem item = (MenuItem) items.elementAt( focusIndex );
        if ( gameAction == Canvas.UP )
        {
            if ( item.isSelectable() )
            {
                // The focused item moves its own cursor first. For a ChoiceItem this returns false
                // only at its top row, which lets focus move up.
                if ( !item.handleKey( 0 ) && focusIndex > 0 )
                {
                    item = (MenuItem) items.elementAt( focusIndex - 1 );
                    // Focus moves only onto a selectable neighbour. A non-selectable neighbour
                    // leaves focus where it is.
                    if ( item.isSelectable() )
                    {
                        --focusIndex;
                        item.setFocused( true );
                        ( (MenuItem) items.elementAt( focusIndex + 1 ) ).setFocused( false );
                        scrollToItem( focusIndex );
                    }
                }
            }
            else if ( isScrollable() )
            {
                scrollY -= scrollStep;
            }
        }
        else if ( gameAction == Canvas.DOWN )
        {
            if ( item.isSelectable() )
            {
                if ( !item.handleKey( 1 ) && focusIndex < items.size() - 1 )
                {
                    item = (MenuItem) items.elementAt( focusIndex + 1 );
                    if ( item.isSelectable() )
                    {
                        ++focusIndex;
                        item.setFocused( true );
                        ( (MenuItem) items.elementAt( focusIndex - 1 ) ).setFocused( false );
                        scrollToItem( focusIndex );
                    }
                }
            }
            else if ( isScrollable() )
            {
                scrollY += scrollStep;
            }
        }
        else if ( gameAction == Canvas.FIRE )
        {
            ( (MenuItem) items.elementAt( focusIndex ) ).handleKey( 2 );
        }
        else if ( key == -6 )
        {
            // Raw key code -6 fires the select command, if one was added.
            if ( listener != null && selectCommand != null )
            {
                listener.commandAction( selectCommand, null );
            }
        }
        else
        {
            if ( key != -7 || backCommand == null )
            {
                // Any other key returns here without clamping the scroll.
                return;
            }
            if ( listener != null && backCommand != null )
            {
                listener.commandAction( backCommand, null );
            }
        }
        // Clamps into 0..totalHeight-listHeight; e.g. totalHeight 300 and listHeight 200 give a
        // maximum of 100.
        if ( isScrollable() )
        {
            if ( scrollY < 0 )
            {
                scrollY = 0;
            }
            else if ( scrollY >= totalHeight - listHeight )
            {
                scrollY = totalHeight - listHeight;
            }
        }
    }

    private void scrollToItem( int index )
    {
        // height becomes the item's top in view coordinates. For example, 30 px items, scrollY 0,
        // listHeight 100 and index 3 give top 90 and bottom 120, so scrollY grows by 20. A top
        // above the view scrolls up by that amount.
        int height = -scrollY;
        for ( int i = 0; i < index; ++i )
        {
            height += ( (MenuItem) items.elementAt( i ) ).getHeight();
        }
        int off = height + ( (MenuItem) items.elementAt( index ) ).getHeight() - listHeight;
        if ( off > 0 )
        {
            scrollY += off;
        }
        if ( height < 0 )
        {
            scrollY += height;
        }
    }

    public final void setCommandListener( CommandListener cl )
    {
        listener = cl;
    }

    public final void addCommand( Command c )
    {
        // BACK goes to the right label. Any other type becomes the select command, and each call
        // replaces the previous one.
        if ( c.getCommandType() == Command.BACK )
        {
            backCommand = c;
        }
        else
        {
            selectCommand = c;
        }
    }
}
