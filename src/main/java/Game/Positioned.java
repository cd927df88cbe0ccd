package Game;

import Math.Point;

/**
 * Anything with a world position and a velocity.
 */
interface Positioned {

    public Point getPosition();

    public Point getVelocity();
}
