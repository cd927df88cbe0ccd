package Menu;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Util.ImageUtils;

final class ChoiceItem extends MenuItem
{
    /**
     * Shares the IconMenu palette array itself. Index 0 colors the title bar, 1 the choice boxes,
     * and 2 the cursor bar and the selection mark.
     */
    static int[]     palette    = IconMenu.palette;
    private static Font font    = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
    static int       lineHeight = font.getHeight();

    private String   title;
    private Vector   items      = new Vector();
    private int      selected   = 0;
    private int      cursor     = 0;
    private boolean  focused    = false;

    final boolean isSelectable()
    {
        return true;
    }

    final void setFocused( boolean flag )
    {
        // Only the focused item draws the cursor bar.
        focused = flag;
    }

    final boolean isFocused()
    {
        return focused;
    }

    public ChoiceItem( String label, int flag )
    {
        title = new String( label );
    }

    public final void addItem( String item, Image img )
    {
        items.addElement( item );
    }

    /**
     * A call with flag false changes nothing. The index is not range-checked.
     */
    public final void setSelected( int i, boolean flag )
    {
        if ( flag )
        {
            selected = i;
        }
    }

    public final int getSelected()
    {
        return selected;
    }

    // 0 = up, 1 = down, 2 = select
    final boolean handleKey( int action )
    {
        // Returns true when the key was used. It returns false at the top or bottom row, or for an
        // unknown action, and ItemList then tries to move focus to the neighbouring item.
        switch ( action )
        {
        case 0:
            if ( cursor > 0 )
            {
                cursor--;
            }
            else
            {
                return false;
            }
            break;
        case 1:
            // The cursor stops at the last row. With 3 items it never passes 2.
            if ( cursor < items.size() - 1 )
            {
                cursor++;
            }
            else
            {
                return false;
            }
            break;
        case 2:
            // Select commits the cursor row as the chosen one without moving the cursor.
            selected = cursor;
            break;
        default:
            return false;
        }
        return true;
    }

    final void draw( Graphics g, int width, int height, int x, int y )
    {
        g.setColor( 0 );
        g.setFont( font );
        g.setColor( palette[ 0 ] );
        g.fillRect( x, y + 2, getWidth(), lineHeight );
        g.setColor( 0 );

        g.drawString( title, x, y, Graphics.LEFT | Graphics.TOP );
        for ( int i = 0; i < items.size(); ++i )
        {
            // Rows start one line below the title plus 2 px. For example, with y 10 and lineHeight
            // 14, row 0 is at 26 and row 1 at 40.
            final int itemY = y + (i + 1) * lineHeight + 2;
            if ( isFocused() && i == cursor )
            {
                ImageUtils.fillRect( g, width, height, x, itemY, getWidth(), lineHeight, palette[ 2 ] );
            }
            // The box is inset 2 px and is lineHeight-4 square. The selection mark below is inset
            // 4 px and is lineHeight-8 square, so it sits centred inside the box.
            ImageUtils.fillRect( g, width, height, x + 2, itemY + 2,
                lineHeight - 4, lineHeight - 4, palette[ 1 ] );
            if ( i == selected )
            {
                ImageUtils.fillRect( g, width, height, x + 4, itemY + 4,
                    lineHeight - 8, lineHeight - 8, palette[ 2 ] );
            }
            // Text starts lineHeight to the right of x, which clears the box.
            g.drawString( (String) items.elementAt( i ), x + lineHeight, itemY,
                Graphics.LEFT | Graphics.TOP );
        }
    }

    final int getWidth()
    {
        return 230;
    }

    final int getHeight()
    {
        // One line for the title plus one per choice plus 2 px. For example, 3 choices at
        // lineHeight 14 give 58.
        return (1 + items.size()) * lineHeight + 2;
    }
}
