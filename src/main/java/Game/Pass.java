/*
 * A Mover that chases a target only while it is within ten cells of the passer, aiming where the
 * target will be five ticks ahead. Farther away, it heads for a fixed fallback point.
 */
package Game;

import Math.Point;

final class Pass extends Mover {
    protected Positioned receiver, passer;
    protected Point fallback;
    protected int maxDistance = Arena.scale * 10;


    public Pass( Positioned passer, Point fallback, Positioned receiver ) {
        this.passer = passer;
        this.receiver = receiver;
        this.fallback = fallback;
    }


    public final Point nextPosition() {
        int distX = receiver.getPosition().x - passer.getPosition().x;
        int distY = receiver.getPosition().y - passer.getPosition().y;
        int length = GameUtil
                .vectorLength( new Point( distX, distY ) );
        // Returns fresh points, so the caller can change them without touching the stored
        // fallback.
        if ( length > maxDistance ) return new Point( fallback );
        return new Point( receiver.getPosition().x + receiver.getVelocity().x * 5,
                receiver.getPosition().y + receiver.getVelocity().y * 5 );
    }
}
