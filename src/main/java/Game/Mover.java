/*
 * Movement strategy base: subclasses supply positions; hits ignored by default.
 */
package Game;

import Math.Point;

abstract class Mover {

    public abstract Point nextPosition();

    public void onHit(int dx, int dy, int distance, boolean sameSide) {}
}
