/*
 * Breaks text into display lines no wider than a given pixel width for a Font. wrapText first
 * splits on newlines. It then splits each piece after every space, keeping the space, and greedily
 * joins neighbouring words while their summed stringWidth fits. Last, it flattens all pieces into
 * one array. A single word wider than the limit stays whole on its own line.
 */
package Util;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper
{

  public static final String[] wrapText( String text, Font font, int width )
  {
    // Newline pieces lose the newline and are never merged, so every explicit line break starts a
    // new line.
    String[] tempLines = splitLines( text, font, width, '\n', false, false ); // split by lines
    String[][] wrappedLines = new String[ tempLines.length ][];
    int count = 0;
    
    for( int i = 0; i < tempLines.length; i++ ) {
      // Words keep their trailing space, so joining them brings back the original spacing.
      wrappedLines[ i ] = splitLines( tempLines[ i ], font, width, ' ', true, true );
      count += wrappedLines[ i ].length;
    }
    
    String[] lines = new String[ count ];
    count = 0;
    
    for( int i = 0; i < wrappedLines.length; i++ )
      for( int j = 0; j < wrappedLines[ i ].length; j++ )
        lines[ count++ ] = wrappedLines[ i ][ j ];
    
    return lines;
  }


  private static String[] splitLines( String text, Font font, int width, char c, boolean mergeLines, boolean keepSeparator )
  {
    Vector vLines = new Vector();
    Vector vWidths = new Vector();
    int start = 0;
    int end = 0;
    int textLength = text.length();
    while( start < textLength ) { // split lines
      end = text.indexOf( c, start );
      if( end == -1 )
        end = textLength;
        
        // keep the separator at the end of the piece when requested
      String line = text.substring( start, end + ( ( keepSeparator && end < textLength ) ? 1 : 0 ) );
      if( line.length() == 0 ) {
        // An empty piece becomes " ", so "a\n\nb" keeps a blank line between "a" and "b"; a final
        // newline, though, adds no empty line.
        line += " ";
      }
      vLines.addElement( line );
      vWidths.addElement( new Integer( font.stringWidth( line ) ) );
      
      start = end + 1;
    }
    
    if( mergeLines ) {
      // merge lines if they can still fit on screen
      int i = 0;

      while( i < vLines.size() - 1 ) {
        int width1 = ( ( Integer ) vWidths.elementAt( i ) ).intValue();
        int width2 = ( ( Integer ) vWidths.elementAt( i + 1 ) ).intValue();
        // Stored widths are added rather than measured again. For example, with widths 30, 25 and
        // 10 and a limit of 60, the first two merge into 55, and adding 10 would reach 65, so the
        // third starts a new line.
        if( width1 + width2 <= width ) {
          vWidths.setElementAt( new Integer( width1 + width2 ), i );
          vWidths.removeElementAt( i + 1 );
          
          String line1 = ( String ) vLines.elementAt( i );
          String line2 = ( String ) vLines.elementAt( i + 1 );
          
          // After a merge, i stays the same, so the merged line is tried against the next word as
          // well.
          vLines.setElementAt( line1 + line2, i );
          vLines.removeElementAt( i + 1 );
        } else {
          i++;
        }
      }
    }
    
    String[] lines = new String[ vLines.size() ];
    for( int i = lines.length - 1; i >= 0; i-- ) {
      lines[ i ] = ( String ) vLines.elementAt( i );
    }
    return lines;
  }
}
