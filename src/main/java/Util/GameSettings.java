/*
 * Keeps seven integer option values and two raw byte records, and stores them together in the
 * record store named "2". The shared instance from getInstance loads as it is built. If the store
 * has records, record 1 is read as a run of ints and records 2 onward fill the byte slots; if it
 * is empty, the values come from the first row of the "/custom/id" table. save rewrites the whole
 * store in that same order, so the record IDs load expects stay in line.
 */
package Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// Settings values stored in record store "2".
public final class GameSettings
{
 
  /**
   * Sets the size of values; save writes this many ints and load reads back at most this many.
   */
  private static int optionCount = 7;

  private int[] values;
  /**
   * Extra raw records, kept apart from the settings; save writes slot i as record i+2.
   */
  private byte[][] records;

  private static GameSettings instance = null;


  public static final GameSettings getInstance()
  {
    if( instance == null ) {
      instance = new GameSettings();
    }
    return instance;
  }

  
  public GameSettings()
  {
    values = new int[ optionCount ];
    
    // Starts as two zero-length slots, so a save before any load still writes records 2 and 3.
    records = new byte[ 2 ][ 0 ];

    // Loading in the constructor means getInstance hands out values that are already filled in.
    load();
  }


  public final void setValue( int option, int value )
  {
    values[ option ] = value;
  }

  public final int getValue( int option )
  {
    return values[ option ];
  }


  // Reads the default values from the first row of the id file
  private void loadDefaults()
  {
    String[][] table = ResourceReader.readTable( "/custom/id" );
    // Only as many options as the first row has cells are set, and the rest stay 0; the row must
    // not hold more than optionCount cells.
    for( int i = 0; i < table[ 0 ].length; i++ )
    {
      // A cell that is not a number throws NumberFormatException, which load's catch reports;
      // options parsed before it keep their values.
      values[ i ] = Integer.parseInt( table[ 0 ][ i ] );
    }
  }


  public final void save()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream( baos );

    try {
      // Save settings
      for( int i = 0; i < values.length; i++ )
      {
        dos.writeInt( values[ i ] );
      }

      // Delete old record store and create new one
      RecordStore.deleteRecordStore( "2" );
      // Because the store is recreated, record IDs start again at 1: the settings become record 1
      // and records[i] becomes record i+2, which is the layout load reads.
      RecordStore rs = RecordStore.openRecordStore( "2", true );
      rs.addRecord( baos.toByteArray(), 0, baos.size() );

      for( int i = 0; i < records.length; i++ )
      {
        byte[] record = records[ i ];
        // A null slot is written as one zero byte, so the slot still takes up its record ID.
        if( record == null )
          record = new byte[ 1 ];
        rs.addRecord( record, 0, record.length );
      }
      rs.closeRecordStore();

      dos.close();
      baos.close();
    } catch( Exception e ) {
      e.printStackTrace();
    }
  }


  public final void load()
  {
    try {
      ByteArrayInputStream bais = null;
      DataInputStream dis = null;

      RecordStore rs = null;
      rs = RecordStore.openRecordStore( "2", true );
      if( rs != null )
      {

        int num = rs.getNumRecords();

        // Exists?
        if( num > 0 )
        {
          // Load settings
          bais = new ByteArrayInputStream( rs.getRecord( 1 ) );
          dis = new DataInputStream( bais );

          try {
            for( int i = 0; i < values.length; i++ )
            {
              // Each readInt takes 4 bytes. A short record ends the loop with an exception that is
              // swallowed, so an 8-byte record sets only values[0] and values[1].
              values[ i ] = dis.readInt();
            }
          } catch( Exception ex ) {
          }
          dis.close();
          dis = null;
          bais.close();
          bais = null;

          // Load the remaining records
          for( int i = 0; i < rs.getNumRecords() - 1; i++ )
          {
            // Record IDs start at 1 and record 1 holds the settings, so slot i comes from record
            // i+2.
            records[ i ] = rs.getRecord( i + 2 );
          }
        } else {
          // Use defaults
          loadDefaults();
        }
        rs.closeRecordStore();
        rs = null;
      }
    } catch( Exception e ) {
      e.printStackTrace();
    }
  }
}
