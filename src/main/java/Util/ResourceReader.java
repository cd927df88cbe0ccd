/*
 * Parses a text resource into a jagged String table with one array per row. Cells are split on a
 * cell separator and rows on a row separator, which are space and newline by default. Bytes are
 * read one at a time. readByte turns an IOException into -1, so a read error ends the table just
 * as the end of the stream does.
 */
package Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceReader
{

  private static int readByte( InputStream is ) {
    int one = -1;
    try {
      one = is.read();
    } catch( IOException e ) {
      e.printStackTrace();
    }
    return one;
   }
  
  
  public static final String[][] readTable( String filepath ) {
    return readTableWithSeparators( filepath, ' ', '\n' );
  }


  public static final String[][] readTableWithSeparators( String filepath, char cellSeparator, char rowSeparator ) {
	  InputStream inputStream = (new Object() ).getClass().getResourceAsStream(filepath);
	  
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int currentByte = 0;
    Vector table = new Vector();
    Vector vector = new Vector();

    while( true ) {
      currentByte = readByte( inputStream );
      // The end of the stream flushes the pending cell and closes the last row, so a file with no
      // final newline keeps its last row. A final newline, though, adds one empty row at the end.
      if( currentByte == cellSeparator || currentByte == rowSeparator || currentByte == -1 ) {
        // Empty cells are dropped, so two spaces in a row count as one separator.
        if( baos.size() > 0 ) {
          // The bytes are decoded with the platform's default character encoding.
          vector.addElement( new String( baos.toByteArray() ) );
        }

        baos.reset();

        // The row is closed on a row separator or at the end of the stream, but not on a cell
        // separator.
        if( currentByte != cellSeparator ) {
          String[] hVector = new String[ vector.size() ];
          for( int j = 0; j < vector.size(); j++ ) {
            hVector[ j ] = ( String ) vector.elementAt( j );
          }
          table.addElement( hVector );
          vector.removeAllElements();
        }

        if( currentByte == -1 ) {
          String[][] returnTable = new String[ table.size() ][];
          for( int j = 0; j < table.size(); j++ ) {
            returnTable[ j ] = ( String[] ) table.elementAt( j );
          }
          try {
            inputStream.close();
          } catch( IOException e ) {
          }
          return returnTable;
        } else
          continue;
      }

      // Carriage returns are skipped, so CRLF files parse like LF files. A newline is dropped here
      // too when it is not the row separator.
      if( currentByte != '\r' && currentByte != '\n' ) {
        baos.write( currentByte );
      }
    }
  }
}
