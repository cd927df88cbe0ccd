/*
 * Mutable integer coordinate pair with value, copy and origin constructors and public fields.
 */
package Math;

public final class Point
{
    public int x;
    public int y;

    public Point( int x, int y )
    {
        this.x = x;
        this.y = y;
    }

    public Point( Point p )
    {
        x = p.x;
        y = p.y;
    }

    public Point()
    {
        x = 0;
        y = 0;
    }
}
