/*
 * Models the football, which is either attached to a holder unit or flying toward a predicted
 * landing spot. setHolder binds it to a unit and copies that unit's position and velocity.
 * launchTo detaches it, leads the target and sets horizontal speed and upward lift. updateFlight
 * runs each tick: it either keeps tracking the holder or applies gravity and steers toward the
 * landing spot until height reaches zero. checkCatch gives a loose ball to a close unit, and
 * Unit.setBall keeps the unit's side of the link in step.
 */
package Game;

import javax.microedition.lcdui.Graphics;

import Math.Point;
import Util.SpriteImage;

final class Ball implements Positioned {
    private Unit holder; // Only one holder can "have the ball"
    /**
     * The unit last passed to launchTo. checkCatch gives it a wider reach and lets it catch at any
     * height.
     */
    private Positioned target;
    /**
     * Field coordinates of the ball. height is altitude in the same units, and 0 means it lies on
     * the ground.
     */
    private int ballX, ballY, height;
    /**
     * lift is the vertical speed. Each free-flight tick lowers it by gravity.
     */
    private int velX, velY, lift;
    private final int cellSize = Arena.scale;
    /**
     * An integer tenth of a cell, so the fraction is dropped.
     */
    private final int gravity = cellSize / 10;
    private static SpriteImage ballImage;
    private int spinFrame;
    /**
     * Set by launchTo. getLanding hands out copies of it.
     */
    private Point landing;

    // Loads the shared ball sprite on first use.
    public Ball() {
        if ( ballImage == null )
            ballImage = SpriteImage.create( "/b.gif", 1 );
    }


    /**
     * Only the new unit is linked. The old holder keeps its reference unless the caller clears it
     * first, as loadPlay does. A null unit clears the field and leaves position and motion as they
     * were.
     */
    public final void setHolder( Unit unit ) {
        holder = unit;
        if ( holder != null ) {
            holder.setBall( this );
            // While held, the ball tracks the holder with height at one cell, so isGrounded
            // stays false.
            height = cellSize;
            lift = 0;
            Point pos = holder.getPosition();
            ballX = pos.x;
            ballY = pos.y;
            Point velocity = holder.getVelocity();
            velX = velocity.x;
            velY = velocity.y;
        }
    }


    public final Unit getHolder() {
        return holder;
    }


    final Point getLanding() {
        return new Point( landing );
    }


    /**
     * Leads a moving target. The flight time is estimated at 1.5 ticks per cell of current
     * distance, so at 10 cells (3*10)>>1 = 15 ticks, and the landing is position + 15 * velocity.
     */
    private Point computeLanding( Positioned p ) {
        Point position = new Point( p.getPosition() );
        Point velocity = new Point( p.getVelocity() );
        int distX = position.x - ballX, distY = position.y - ballY;
        int range = GameUtil.vectorLength( new Point( distX, distY ) );
        int time = 3 * range / cellSize >> 1;
        return new Point( position.x + velocity.x * time, position.y + velocity.y
                * time );
    }


    /**
     * Needs a current holder, because it unlinks that unit at the end. The distance is clamped to
     * 25 cells in the same direction, so a 50-cell throw lands halfway. A 9-cell throw gives
     * divisor 10, a per-tick step of distance/10 and lift 11*gravity/2. Starting height is one
     * unit above two cells, which is outside checkCatch's low-ball window, so only the target can
     * grab it at release.
     */
    public final void launchTo( Positioned to ) {
        this.target = to;
        landing = computeLanding( target );
        int distX = landing.x - ballX, distY = landing.y - ballY;
        int range;
        if ( ( range = GameUtil.vectorLength( new Point( distX, distY ) ) )
                > cellSize * 25 ) {
            distX = distX * 25
                    * cellSize / range;
            distY = distY * 25
                    * cellSize / range;
            range = 25 * cellSize;
        }
        // The flight takes about one tick per cell. lift is chosen so height rises and then
        // falls back about when the ball arrives.
        int divisor = range / cellSize + 1;
        lift = ( divisor + 1 ) * gravity / 2;
        velX = distX / divisor;
        velY = distY / divisor;
        height = cellSize * 2 + 1;
        holder.setBall( null );
        holder = null;
    }


    public final boolean isGrounded() {
        return height == 0;
    }


    public final void updateFlight() {
        if ( holder != null ) {
            height = cellSize;
            lift = 0;
            Point pos = holder.getPosition();
            ballX = pos.x;
            ballY = pos.y;
            Point velocity = holder.getVelocity();
            velX = velocity.x;
            velY = velocity.y;
        } else {
            lift -= gravity;
            height += lift;
            // A height of 0 means grounded, and the ball then stops moving.
            if ( height < 0 ) height = 0;
            if ( height > 0 ) {
                Point destination = getLanding();
                int distX = destination.x - ballX;
                int distY = destination.y - ballY;
                int divisor = GameUtil.vectorLength( new Point( distX, distY ) )
                        / cellSize + 1;
                // Blends three quarters of the old speed with one quarter of a direct step to the
                // landing spot: velX 8 and a step of 4 give (24+4)>>2 = 7.
                velX = 3 * velX + distX / divisor >> 2;
                velY = 3 * velY + distY / divisor >> 2;
                ballX += velX;
                ballY += velY;
            }
        }
    }


    /**
     * A held ball can't be taken. Other units may catch it only while it is airborne and no higher
     * than two cells, while the target may catch it at any height. Reach grows with difficulty: at
     * difficulty 1 with an 8-unit cell, a plain unit gets 10 and the target 15. Any other
     * difficulty gives 0, and the strict comparisons below then reject every unit.
     */
    public final void checkCatch( Unit unit ) {
        if ( holder != null ) return;
        if ( ( height != 0 && height <= cellSize * 2 )
                || unit == target ) {
            Point pos = unit.getPosition();
            int distX = pos.x - ballX, distY = pos.y - ballY, tolerance = 0;
            switch ( PlayScreen.difficulty ) {
            case 0:
                tolerance = cellSize;
                if ( unit == target ) tolerance = tolerance * 3 / 2;
                break;
            case 1:
                tolerance = cellSize * 5 >> 2;
                if ( unit == target ) tolerance = tolerance * 3 / 2;
                break;
            case 2:
                tolerance = cellSize;
                break;
            default:
                break;
            }
            // The catch area is a square with open edges, not a circle.
            if ( distX < tolerance && distX > -tolerance && distY
                    < tolerance
                    && distY > -tolerance ) setHolder( unit );
        }
    }


    public final void render( Graphics g, int w, int h, Point camera ) {
        // A held ball isn't drawn.
        if ( holder != null ) return;
        Point center = new Point( ballX, ballY ), ballPt =
                GameUtil
                        .toScreen( center, w, h, camera );
        int frame = 0, absX = 0, absY = 0, movY, movX;
        // Folds the direction so movY is never negative, so opposite headings share a sprite
        // frame.
        if ( velY >= 0 ) {
            movY = velY;
            movX = -velX;
        } else {
            movY = -velY;
            movX = velX;
        }
        // Picks the sprite frame from the direction of flight
        absX = Math.abs( movX );
        // Steeper flight picks a frame nearer 4. For example, velX 0 and velY 5 give absY 5 > 0,
        // so frame 4.
        if ( ( absY = Math.abs( movY ) ) > absX << 2 ) {
            frame = 4;
        } else
            if ( 3 * absY > absX << 2 ) {
                frame = movX >= 0 ? 5 : 3;
            } else
                if ( absY << 2 > 3 * absX ) {
                    frame = movX >= 0 ? 6 : 2;
                } else
                    if ( absY << 2 > absX ) {
                        frame = movX >= 0 ? 7 : 1;
                    } else {
                        frame = 0;
                    }
        spinFrame = frame;
        // The drawn size grows with height. For example, height 0 gives zoom 4 and the cap of 26
        // gives 8. At 3 or below, nothing is drawn.
        int zoom = height / cellSize + 12;
        if ( zoom > 26 ) zoom = 26;
        zoom /= 3;
        if ( zoom > 3 ) {
            int spriteW = 25, spriteH = 19;
            // The source cell is one 25x19 column of the strip. The offsets roughly centre it, 5
            // pixels higher, and it is scaled to a square of twice the zoom.
            ballImage.drawScaled( g, ballPt.x - 12,
                    ballPt.y - 9 - 5,
                    spriteW * spinFrame, 0, spriteW, spriteH,
                    zoom << 1, zoom << 1 );
        }
    }


    public final Point getPosition() {
        return new Point( ballX, ballY );
    }


    public final Point getVelocity() {
        return new Point( velX, velY );
    }
}
