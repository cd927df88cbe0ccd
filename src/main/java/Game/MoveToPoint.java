/*
 * Each nextPosition call returns a new Point built from the fixed destination, whatever the
 * mover's current position.
 */
package Game;

import Math.Point;

/**
 * Heads straight for a fixed point.
 */
final class MoveToPoint extends Mover {
    protected Point destination;


    public MoveToPoint( Point destination ) {
        this.destination = destination;
    }


    public final Point nextPosition() {
        return new Point( destination );
    }
}
