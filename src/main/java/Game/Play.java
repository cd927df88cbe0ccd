/*
 * Holds a fixed table of nine plays, each with a display title, a resource folder name and a
 * shared flag, reached only through byIndex. Each load method reads a table through ResourceReader
 * from a path built from the folder and turns it into int rows with parseGrid. Defense formations
 * always come from the common folder. Defense actions come from the common folder when shared is
 * set, and from the play's own folder otherwise. Offense data always comes from the play's own
 * folder.
 */
package Game;

import Util.ResourceReader;

public final class Play
{
    /**
     * Array position is the index byIndex takes, so reordering entries changes both which play an
     * index returns and its side.
     */
    private static final Play[] ALL = new Play[] { 
        new Play( "Ace Stretch Right", "ace", true ), 
        new Play( "Iso-Left ", "isoleft", true ), 
        new Play( "Shotgun Option", "shotgun", false ), 
        new Play( "Triple Option Right", "triple", true ),
        new Play( "Sweep Right", "sweep", false ),
        new Play( "Common", "common", true ),
        new Play( "Jailbreak Screen", "jailbreak", true ),
        new Play( "51 Swing 749 East", "51swing", true ),
        new Play( "Ace Stretch Action Boot", "acestretch", false ) 
    };

    private int side = 0;
    private String title;
    private String folder;
    private boolean shared;
    /**
     * The instances are static and shared, so a toggled flip stays on the play across later
     * byIndex calls.
     */
    private boolean flipped = false;

    public static final Play byIndex( int index )
    {
        Play p = ALL[ index ];
        // Indices 0 to 4 get side 0 and 5 to 8 get side 1. For example, index 4 (Sweep Right)
        // gives 0 and index 5 (Common) gives 1. An index outside 0..8 throws before side is
        // written.
        p.side = (index > 4) ? 1 : 0;
        return p;
    }

    public final int getSide()
    {
        return side;
    }

    public final void toggle()
    {
        flipped = !flipped;
    }

    public final boolean isFlipped()
    {
        return flipped;
    }

    private Play( String title, String folder, boolean shared )
    {
        this.title = title;
        this.folder = folder;
        this.shared = shared;
    }
    
    public final String getTitle()
    {
        // Returns a new String so callers never get the stored reference.
        return new String(title);
    }

    public final int[][] loadDefenseFormation() {
        String[][] bigStr = ResourceReader.readTable( "/sch/common/pd.txt" );
        return parseGrid(bigStr);
    }

    public final int[][] loadOffenseFormation() {
        String[][] bigStr = ResourceReader.readTable( "/sch/" + folder + "/pa.txt" );
        return parseGrid(bigStr);
    }

    public final int[][] loadOffenseActions() {
        String[][] bigStr = ResourceReader.readTable( "/sch/" + folder + "/ta.txt" );
        return parseGrid(bigStr);
    }

    public final int[][] loadDefenseActions()
    {
        String[][] bigStr = ResourceReader.readTable( "/sch/" + (shared ? "common" : folder) + "/td.txt" );
        return parseGrid(bigStr);
    }

    private int[][] parseGrid(String[][] table) {
        int[][] grid = new int[ table.length ][];
        for ( int i = 0; i < table.length; ++i )
        {
            // The first cell of every row is skipped and the rest are parsed. For example, row
            // {"a","3","-1"} becomes {3,-1}. Any non-integer cell after the first throws
            // NumberFormatException.
            grid[ i ] = new int[ table[ i ].length - 1 ];
            for ( int j = 1; j < table[ i ].length; ++j )
                grid[ i ][ j - 1 ] = Integer.parseInt( table[ i ][ j ] );
        }
        return grid;
    }
}
