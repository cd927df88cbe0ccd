/*
 * A Mover that steers toward a point near a target unit, using an offset recorded relative to an
 * origin unit.
 */
package Game;

import Math.Point;

final class LeadPredictor extends Mover {
   protected Positioned target;
   protected Positioned origin;
   protected Point lastOffset = new Point();
   protected Point unitOffset = new Point();
   protected int maxSpan;

   public LeadPredictor(Positioned origin, Positioned target, Point offset) {
      this.origin = origin;
      this.target = target;
      this.recordOffset(offset);
   }

   public final void recordOffset(Point offset) {
      this.lastOffset = new Point(offset);
      // maxSpan is the approximate offset length, and unitOffset is its direction scaled to 1024.
      this.maxSpan = GameUtil.vectorLength(this.lastOffset);
      GameUtil.normalizeInto(this.lastOffset, this.unitOffset);
   }

   // Far from the origin, aim ahead of the target; otherwise close in along the recorded offset.
   public final Point nextPosition() {
      int dx = this.target.getPosition().x - this.origin.getPosition().x;
      int targetY = this.target.getPosition().y;
      int originY = this.origin.getPosition().y;
      int span = this.maxSpan;
      int distance = GameUtil.vectorLength(new Point(dx, targetY - originY));
      int resultX;
      int resultY;
      // The threshold is 5/4 of the span, so span 4000 switches at distance 5000. Beyond it the
      // aim is the target minus the offset plus two ticks of the target's velocity.
      if(distance > 5 * span >> 2) {
         resultX = this.target.getPosition().x - this.lastOffset.x + this.target.getVelocity().x * 2;
         resultY = this.target.getPosition().y - this.lastOffset.y + this.target.getVelocity().y * 2;
         return new Point(resultX, resultY);
      } else {
         // With unitOffset at 1024, the >> 12 backs off a quarter of the distance: distance 4000
         // along x gives 1000.
         resultX = this.target.getPosition().x - (this.unitOffset.x * distance >> 12);
         resultY = this.target.getPosition().y - (this.unitOffset.y * distance >> 12);
         return new Point(resultX, resultY);
      }
   }
}
