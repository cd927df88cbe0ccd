package Game;

import Math.Point;

/**
 * Anything with a world position and an origin.
 */
interface Positioned {

    public Point getPosition();

    public Point getOrigin();
}
