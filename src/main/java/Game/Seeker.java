/*
 * Steers its owner toward a fixed target with random jitter, away from field edges, and away from
 * nearby units reported to onHit. x and y hold the current step vector.
 */
package Game;

import Math.Point;

final class Seeker extends Mover {

    protected int x, y;
    protected int speed = 5 * Arena.scale;
    protected int targetX, targetY;
    protected Positioned owner;

    Seeker(Positioned owner, Point target) {
        this.targetX = target.x;
        this.targetY = target.y;
        this.owner = owner;
    }

    public final Point nextPosition() {
        Point o = owner.getPosition();
        Point oVelocity = new Point();
        GameUtil.normalizeInto(new Point(x, y), oVelocity);
        // The returned position uses the step left by the previous call, normalized and multiplied
        // by 20. The new step computed below therefore only takes effect on the next call.
        Point oPosition = new Point(o.x + oVelocity.x * 20, o.y + oVelocity.y * 20);

        Point targetVec = new Point();
        GameUtil.normalizeInto(new Point(targetX - o.x, targetY - o.y), targetVec);
        // The step is the target direction multiplied by speed and shifted right 10. Near an edge
        // it is then replaced by a step 100 speeds long pointing back inward.
        x = targetVec.x * speed >> 10;
        y = targetVec.y * speed >> 10;
        x += GameUtil.nextRandom() % Arena.scale;
        y += GameUtil.nextRandom() % Arena.scale;
        // push back into the arena when close to an edge
        if (o.x - speed < 0) x = 100 * speed;
        else if (o.x + speed > Arena.width) x = -100 * speed;
        if (o.y - speed < 0) y = 100 * speed;
        else if (o.y + speed > Arena.height) y = -100 * speed;
        return oPosition;
    }

    public final void onHit(int dx, int dy, int distance, boolean sameSide) {
        // Only units closer than speed deflect the seeker, and farther ones are ignored; the
        // recoil grows as the distance falls.
        if (distance < speed) {
            Point v = new Point();
            GameUtil.normalizeInto(new Point(dx, dy), v);
            this.x -= 4 * v.x * (speed - distance) >> 10;
            this.y -= 4 * v.y * (speed - distance) >> 10;
        }
    }
}
