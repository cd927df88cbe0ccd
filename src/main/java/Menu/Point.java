/*
 * Mutable pair of public integer coordinates set by the constructor.
 */
package Menu;

final class Point
{
    public int x;
    public int y;

    public Point( int _x, int _y )
    {
        x = _x;
        y = _y;
    }
}
