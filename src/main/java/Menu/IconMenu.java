/*
 * Full-screen menu of labelled rows with optional icons, kept in parallel item and image vectors.
 * Row height is the list area divided by the item count, clamped to 22..42. Each paint moves
 * scrollPos so the selected row is visible and rebuilds the cached background only when the scroll
 * changed. It then draws the rows with a tick-driven slide offset, the header and footer with
 * soft-key labels, and a scrollbar. onKey moves the selection with wrap-around and reports select
 * or back commands to the listener.
 */
package Menu;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Util.ImageUtils;

final class IconMenu extends Screen
{
    /**
     * These are 0xAARRGGBB values shared with ChoiceItem and ItemList. Index 0 is used for the
     * header, footer and scrollbar track, 1 for the striped rows, and 2 for the selection and
     * thumb.
     */
    static int[]     palette = { 0x88FFBEB5, 0x88FFDED5, 0x66FF0000 };
    private static Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
    private static int lineHeight = font.getHeight();

    private CommandListener listener;
    private String           title;
    private Vector           items;
    private Vector           images;
    private int              minItemHeight;
    private int              maxItemHeight;
    private int              itemHeight;
    private int              selected;
    private int              imageWidth      = 0;
    private int              footerHeight    = 18;
    private int              headerHeight    = 18;
    private int              scrollX         = 0;
    /**
     * Field initializers run in textual order, so headerHeight and footerHeight are already 18
     * here. listX and listHeight are fixed once, from the screen size at construction.
     */
    private int              listTop         = headerHeight;
    private int              listX           = getWidth();
    private int              listHeight      = getHeight() - footerHeight - headerHeight;
    private int              scrollPos       = 0;
    private int              lastScrollPos   = 0;
    private int              tick            = 0;
    private int animated          = 0;

    /**
     * Static, so all IconMenu instances draw their background into this one 176x200 image, while
     * bufferValid is kept per instance.
     */
    private static Image     buffer          = Image.createImage( 176, 200 );
    private boolean          bufferValid     = false;

    private Command          selectCommand   = new Command( "Select", Command.SCREEN, 0 );
    private Command          backCommand     = null;

    /**
     * imgs may be null. Otherwise it must be at least as long as items, or the lookup throws.
     */
    public IconMenu( String title, int totalItems, String[] items, Image[] imgs ) {
        this.title = new String( title );
        this.items = new Vector();
        images = new Vector();
        selected = 0;
        minItemHeight = 22;
        maxItemHeight = 42;
        itemHeight = 0;

        for ( int i = 0; i < items.length; ++i )
            addItem( items[ i ], (imgs != null) ? imgs[ i ] : null );
    }

    public final void setCommandListener( CommandListener l )
    {
        listener = l;
    }

    public final void addItem( String item, Image img )
    {
        items.addElement( item );
        images.addElement( img );
        if ( img != null && img.getWidth() > imageWidth )
        {
            imageWidth = img.getWidth();
        }
        // Recomputed on every add, and the vector is never empty here, so no divide by zero. For
        // example, with listHeight 164, 5 items give 32, 10 items give 16 clamped up to 22, and 2
        // items give 82 clamped down to 42.
        itemHeight = listHeight / items.size();
        if ( itemHeight < minItemHeight )
        {
            itemHeight = minItemHeight;
        }
        else if ( itemHeight > maxItemHeight )
        {
            itemHeight = maxItemHeight;
        }
    }

    public final void setSelected( int idx, boolean flag )
    {
        // The flag is ignored and the index is unchecked. onKey wraps it back into range only
        // after the next handled key.
        selected = idx;
    }

    public final int getSelected()
    {
        return selected;
    }

    public final void addCommand( Command cmd )
    {
        // Only a BACK command is kept, and a later one replaces it. Other types are dropped
        // because the select command is built in.
        if ( cmd.getCommandType() == Command.BACK )
        {
            backCommand = cmd;
        }
    }

    private void drawScrollbar( Graphics g )
    {
        // Shown only when rows are at the 22 px floor, the only case where the list can be taller
        // than the view.
        if ( itemHeight > minItemHeight )
        {
            return;
        }

        int numItems = items.size();

        g.setColor( palette[ 0 ] );
        g.fillRect( listX + scrollX - 4, listTop, 4, listHeight );

        g.setColor( palette[ 1 ] );
        // The thumb spans one item's share of the track, taken as the difference of two floors so
        // that neighbouring positions meet with no gap. For example, selected 2 of 10 with
        // listHeight 164 gives top 32 and bottom 49, so the thumb is 17 high.
        ImageUtils.fillRect( g, getWidth(), getHeight(), listX + scrollX - 4, listTop + selected * listHeight / numItems, 4, (selected + 1) * listHeight / numItems - selected * listHeight / numItems, palette[ 2 ] );
    }

    protected final void onPaint( Graphics g )
    {
        g.setFont( font );
        tick++;
        final int w = getWidth();
        final int h = getHeight();
        //If out of visible window
        scrollPos += Math.max( 0, itemHeight * (selected + 1) - scrollPos - listHeight );
        //If scrolling up
        scrollPos -= Math.max( 0, scrollPos - itemHeight * selected );
        // The two adjustments above pull scrollPos just far enough that the selected row's bottom
        // fits in listHeight and its top is not above the view. For example, itemHeight 22,
        // listHeight 164 and selected 8 raise scrollPos from 0 to 34. Any change invalidates the
        // cached stripes.
        if ( scrollPos != lastScrollPos )
        {
            bufferValid = false;
            lastScrollPos = scrollPos;
        }

        // The logo and the stripes on odd rows are baked into the buffer, so an unchanged scroll
        // costs one drawImage per frame.
        if ( !bufferValid )
        {
            Graphics bg = buffer.getGraphics();
            bg.drawImage( SplashScreen.logo, 0, 0, Graphics.LEFT | Graphics.TOP );
            //Draw background
            for ( int i = 0; i < items.size(); ++i )
            {
                final int itemY = -scrollPos + listTop + itemHeight * i;
                if ( itemY + itemHeight >= 0 && itemY <= h
                     && (i & 1) == 1 )
                {
                    ImageUtils.fillRect( bg, w, h, 0, itemY, w, itemHeight, palette[ 1 ] );
                }
            }
            bufferValid = true;
        }

        //Draw background
        g.drawImage( buffer, 0, 0, Graphics.LEFT | Graphics.TOP );

        //Draw items
        for ( int i = 0; i < items.size(); ++i )
        {
            // tick is already 1 on the first paint, so row 0 starts 2*4 and row 2 starts 2*8,
            // shrinking by 4 each frame. This makes lower rows slide in later. right is a bump of
            // up to 6 that repeats every 32 ticks, staggered by row. The sum is squared, so 8
            // becomes a 64 px shift.
            final int left = 2 * Math.max( 0, 6 - 2 * tick + i * 2 );
            final int right = Math.max( 0, 6 - Math.abs( ((2 * tick + 32 - i * 2) & 63) - 6 ) );
            final int off = ((left + right) * (left + right));
            final int itemY = -scrollPos + listTop + itemHeight * i;
            if ( itemY + itemHeight >= 0 && itemY <= h )
            {
                if ( i == selected )
                {
                    ImageUtils.fillRect( g, w, h, 0, itemY, w - 1, itemHeight, palette[ 2 ] );
                    g.setColor( 0xaa00aa );
                }
                else
                {
                    g.setColor( 0x880000 );
                }
                final Image img = (Image) images.elementAt( i );
                if ( img != null )
                {
                    if ( animated == 0 )
                    {
                        // With animated 0 the whole image is drawn at x 3, vertically centred in
                        // the row.
                        g.drawImage( img, 3, itemY + (itemHeight >> 1), Graphics.LEFT | Graphics.VCENTER );
                    }
                    else
                    {
                        // Unselected rows cycle sheet columns 0..4 back and forth. The selected
                        // row steps through columns (2*tick+i+3)%5 and bounces vertically by
                        // t*t-7, from -7 to 9.
                        int xOff = Math.abs( (tick + i + 3) % 8 - 4 );
                        int yOff = 0;
                        if ( i == selected )
                        {
                            xOff = (tick * 2 + i + 3) % 5;
                            int t = Math.abs( (tick & 7) - 3 );
                            yOff = t * t - 7;
                        }
                        int iw = img.getWidth() / 5;
                        int ih = img.getHeight() / 6;
                        // Minus binds tighter than the shift, so this adds (itemHeight-ih)/2,
                        // which centres the cell in the row.
                        yOff += itemY + (itemHeight - ih >> 1);
                        // Sprite sheet: column from the animation frame, row from the item index
                        g.setClip( 3, yOff, iw, ih );
                        g.drawImage( img, 3 - iw * xOff, yOff - ih * i, Graphics.LEFT | Graphics.TOP );
                        // The clip is restored so the text, header and footer drawn next are not
                        // cut to the icon cell.
                        g.setClip( 0, 0, getWidth(), getHeight() );
                    }
                }
                // The text clears the widest image when it is drawn whole, or one of the five
                // sheet columns when it is sliced.
                int txtOffset = (animated == 0) ? imageWidth : imageWidth / 5;

                final String item = (String) items.elementAt( i );
                g.drawString( item, off + 6 + txtOffset, itemY + (itemHeight - lineHeight) / 2, Graphics.LEFT | Graphics.TOP );
            }
        }

        //Draw header/footer
        g.setColor( palette[ 0 ] );
        // Drawn after the rows so rows scrolled past the list area are covered.
        g.fillRect( 0, 0, w, headerHeight );
        g.fillRect( 0, h - footerHeight, w, footerHeight );
        g.setColor( 0 );
        g.drawString( title, w >> 1, (headerHeight - lineHeight) >> 1, Graphics.HCENTER | Graphics.TOP );
        if ( selectCommand != null )
        {
            drawLeftLabel( g, selectCommand.getLabel() );
        }
        if ( backCommand != null )
        {
            drawRightLabel( g, backCommand.getLabel() );
        }
        drawScrollbar( g );
    }

    public final void onKey( final int key, int action )
    {
        // Only events whose action is 0 are handled. Any other action value is ignored.
        if ( action != 0 )
        {
            return;
        }
        // The action parameter is reused to hold the game action for the later branches.
        if ( (action = toGameAction( key )) == Canvas.UP )
        {
            selected--;
        }
        else if ( action == Canvas.DOWN )
        {
            selected++;
        }
        else if ( action == Canvas.FIRE || key == -6 )
        {
            if ( listener != null )
            {
                listener.commandAction( selectCommand, null );
            }
        }
        else
        {
            // Keys other than -7 with a back command set return here, which also skips the wrap
            // below.
            if ( key != -7 || backCommand == null )
            {
                return;
            }
            if ( listener != null )
            {
                listener.commandAction( backCommand, null );
            }
        }
        // Wraps around, so up from row 0 goes to the last row and down from the last row goes to
        // 0.
        if ( selected < 0 )
        {
            selected = items.size() - 1;
        }
        else if ( selected >= items.size() )
        {
            selected = 0;
        }
    }
}
