/*
 * A player on the field with fixed-point position and velocity. When controlled it accelerates
 * from key input; otherwise a Mover supplies a point to steer toward. applyPhysics then caps
 * speed, adds a speed-dependent wobble and runs down any bounce from contact. draw picks a sprite
 * frame and facing from velocity and mode, and collide lets two units notify their controllers and
 * push apart. Sprite sheets are static, shared by all units and indexed by side, so loadFrames
 * must run before any unit is drawn.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import Math.Point;
import Util.SpriteSheet;
import Util.SpriteImage;

final class Unit implements Positioned, InputHandler {
   private int mode = 0;
   /**
    * Units closer than this on both axes notify their controllers in collide.
    */
   private static final int interactRange = Arena.scale * 10;
   protected Ball ball;
   protected int posX;
   protected int posY;
   protected int velX;
   protected int velY;
   protected int jitterX;
   protected int jitterY;
   protected int frameCount = 0;
   protected int animTick = 0;
   protected int wobblePhase = 0;
   protected int bounceTimer = 0;
   protected int stunnedTicks = 0;
   protected int maxSpeed;
   protected Mover controller;
   boolean controlled = false;
   protected int inputX = 0;
   protected int inputY = 0;
   protected int side;
   protected boolean arrived = true;
   protected int targetX;
   protected int targetY;
   /**
    * The contact box is one and a quarter scale units on each axis.
    */
   protected static final int contactRange = Arena.scale * 5 >> 2;
   private static SpriteSheet[] bodyFrames = new SpriteSheet[2];
   private static SpriteSheet hopFrames;
   private static SpriteImage markerImage = new SpriteImage("/se.gif");
   private static SpriteImage shadowImage = new SpriteImage("/splayer.png");

   /**
    * Old sheets are dropped first, and the hop sheet is built only from the home form.
    */
   public static final void loadFrames(int homeForm, int awayForm) {
      unloadFrames();
      bodyFrames[0] = new SpriteSheet(12, 8, "/units.raw", "/form/" + homeForm, 21);
      bodyFrames[1] = new SpriteSheet(12, 8, "/units.raw", "/form/" + awayForm, 21);
      hopFrames = new SpriteSheet(10, 1, "/d.r", "/form/d" + homeForm, 21);
   }

   public static final void unloadFrames() {
      bodyFrames[0] = null;
      bodyFrames[1] = null;
      hopFrames = null;
      // Requests collection so the old sheets can be reclaimed before the new ones load.
      System.gc();
   }

   public Unit(int side) {
      this.side = side;
      // Team 0 units get a top speed of half a scale unit per tick; team 1 units get two fifths.
      if(PlayScreen.ourTeam == 0) {
         this.maxSpeed = Arena.scale / 2;
      } else if(PlayScreen.ourTeam == 1) {
         this.maxSpeed = Arena.scale * 2 / 5;
      }

   }

   /**
    * Clears motion and animation state but leaves ball, controller, mode, target and arrived
    * untouched.
    */
   public final void reset() {
      this.posX = 0;
      this.posY = 0;
      this.velX = 0;
      this.velY = 0;
      this.jitterX = 0;
      this.jitterY = 0;
      this.frameCount = 0;
      this.wobblePhase = 0;
      this.bounceTimer = 0;
      this.stunnedTicks = 0;
      this.controlled = false;
      this.inputX = 0;
      this.inputY = 0;
   }

   public final void setBall(Ball ball) {
      this.ball = ball;
   }

   public final boolean hasBall() {
      return this.ball != null;
   }

   public final boolean isStunned() {
      // A unit counts as stunned only after more than 12 consecutive bounce ticks, since
      // applyPhysics zeroes the count once the timer ends.
      return this.stunnedTicks > 12;
   }

   public final int getSide() {
      return this.side;
   }

   public final void setPosition(Point position) {
      this.posX = position.x;
      this.posY = position.y;
   }

   public final void setTarget(Point target) {
      // arrived stays false until moveTowardTarget lands exactly on the target.
      this.arrived = false;
      this.targetX = target.x;
      this.targetY = target.y;
   }

   public final boolean hasArrived() {
      return this.arrived;
   }

   public final void setControlled(boolean controlled) {
      this.controlled = controlled;
   }

   public final void setController(Mover controller) {
      this.controller = controller;
   }

   // Steps toward the target by at most one scale unit per axis.
   public final void moveTowardTarget() {
      // Example: a target 2.5 scale units away on x is reached by steps of 1, 1 and 0.5 units,
      // arriving on the third call.
      if(!this.arrived) {
         int stepX = this.targetX - this.posX;
         int stepY = this.targetY - this.posY;
         int maxStep = Arena.scale;
         if(stepX > maxStep) {
            stepX = maxStep;
         }

         if(stepX < -maxStep) {
            stepX = -maxStep;
         }

         if(stepY > maxStep) {
            stepY = maxStep;
         }

         if(stepY < -maxStep) {
            stepY = -maxStep;
         }

         this.posX += stepX;
         this.posY += stepY;
         if(this.posX == this.targetX && this.posY == this.targetY) {
            this.arrived = true;
         }
      }

   }

   public final void setHopMode() {
      this.mode = 1;
   }

   public final void setFrozenMode() {
      this.mode = 2;
   }

   public final void setNormalMode() {
      this.mode = 0;
   }

   public final void applyPhysics() {
      Point velocity = new Point();
      if(this.controlled) {
         // Each held direction adds 512 per tick, and the next lines take 1/32 off the velocity as
         // drag.
         this.velX += this.inputX << 9;
         this.velY += this.inputY << 9;
         this.velX -= this.velX >> 5;
         this.velY -= this.velY >> 5;
      } else if(this.controller != null) {
         Point direction = new Point();
         // The controller's point is requested twice. The direction toward it, scaled to 1024, is
         // added each tick.
         GameUtil.normalizeInto(new Point(this.controller.nextPosition().x - this.posX, this.controller.nextPosition().y - this.posY), direction);
         this.velX += direction.x;
         this.velY += direction.y;
      }

      velocity.x = this.velX;
      velocity.y = this.velY;
      int speed = GameUtil.vectorLength(velocity);
      int limit;
      // Carrying the ball slows the unit down.
      if(this.ball == null) {
         limit = this.maxSpeed;
      } else {
         // Example: maxSpeed 700 gives a carrying limit of 700 - 100 = 600.
         limit = this.maxSpeed - this.maxSpeed / 7;
      }

      if(speed > limit) {
         GameUtil.normalizeInto(velocity, velocity);
         // normalizeInto scales the vector to about 1024, so multiplying by limit and shifting by
         // 10 sets its length near limit.
         this.velX = velocity.x * limit >> 10;
         this.velY = velocity.y * limit >> 10;
      }

      // The range runs from 1 at rest to Arena.scale / 4 + 1 at the limit, and subtracting half
      // centres the jitter on zero. speed is measured before capping, so it can exceed this.
      int jitterRange = speed * Arena.scale / (4 * limit) + 1;
      this.jitterX = Math.abs(this.wobblePhase * 2) % jitterRange - jitterRange / 2;
      // Different multipliers keep the x and y jitter out of step.
      this.jitterY = Math.abs(this.wobblePhase * 3) % jitterRange - jitterRange / 2;
      this.posX += this.velX + this.jitterX;
      this.posY += this.velY + this.jitterY;
      // While bouncing, velocity halves every tick and stunnedTicks grows until the timer runs out.
      if(this.bounceTimer > 0) {
         // Halving velocity on each bounce tick stops a hit unit within a few ticks.
         this.velX >>= 1;
         this.velY >>= 1;
         ++this.stunnedTicks;
         --this.bounceTimer;
      } else {
         this.stunnedTicks = 0;
      }

      ++this.frameCount;
      // speed << 5 >> 10 is speed / 32, so faster units cycle their run frames quicker; speed 640
      // adds 20.
      this.wobblePhase += GameUtil.fromFixed(speed << 5);
   }

   public final void drawShadow(Graphics graphics, int width, int height, Point camera) {
      Point screen = new Point(this.posX, this.posY);
      screen = GameUtil.toScreen(screen, width, height, camera);
      // Units more than 10 pixels off screen are skipped.
      if(screen.x < -10 || screen.x > width + 10 || screen.y < -10 || screen.y > height + 10) {
         return;
      }

      shadowImage.draw(graphics, screen.x - 7, screen.y - 1);
   }

   public final void draw(Graphics graphics, int canvasWidth, int canvasHeight, Point camera, boolean showMarker) {
      // animTick advances on every call, even when the unit is off screen and the method returns
      // early.
      ++this.animTick;
      Point screen = new Point(this.posX, this.posY);
      screen = GameUtil.toScreen(screen, canvasWidth, canvasHeight, camera);
      if(screen.x < -10 || screen.x > canvasWidth + 10 || screen.y < -10 || screen.y > canvasHeight + 10) {
         return;
      }

      int frame = 0;
      int direction = 0;
      int offsetX = 0;
      int offsetY = 0;
      if(this.mode == 0) {
         // Eight facing directions, 0 is up and counting clockwise.
         direction = 0;
         // An axis wins when it is more than twice the other. Example: velocity (5, 1) faces 2,
         // while (3, 2) falls through to diagonal 3.
         if(this.velY > Math.abs(this.velX << 1)) {
            direction = 4;
         } else if(this.velY < -Math.abs(this.velX << 1)) {
            direction = 0;
         } else if(this.velX > Math.abs(this.velY << 1)) {
            direction = 2;
         } else if(this.velX < -Math.abs(this.velY << 1)) {
            direction = 6;
         } else if(this.velX > 0 && this.velY > 0) {
            direction = 3;
         } else if(this.velX < 0 && this.velY > 0) {
            direction = 5;
         } else if(this.velX > 0 && this.velY < 0) {
            direction = 1;
         } else if(this.velX < 0 && this.velY < 0) {
            direction = 7;
         }

         int speed;
         // At rest, side 0 faces direction 0 and the other side faces direction 4.
         if((speed = GameUtil.vectorLength(new Point(this.velX, this.velY))) == 0 && this.side == 0) {
            direction = 0;
         } else if(speed == 0) {
            direction = 4;
         }

         if(this.ball != null) {
            // Run frames 1 to 8 come from bits 8 to 10 of wobblePhase, and a ball carrier always
            // uses them. Otherwise speeds under scale / 8 show frame 9 and speeds under scale / 4
            // show frame 0.
            frame = 1 + (this.wobblePhase >> 5 >> 3 & 7);
         } else if(speed < (Arena.scale >> 3)) {
            frame = 9;
         } else if(speed < (Arena.scale >> 2)) {
            frame = 0;
         } else {
            frame = 1 + (this.wobblePhase >> 5 >> 3 & 7);
         }
      } else if(this.mode == 2) {
         frame = 0;
         // Frozen units take a facing from the low three bits of x.
         direction = this.posX & 7;
      } else if(this.mode == 1) {
         direction = 0;
         // The frame runs from 0 to 9. offsetY traces a parabola, 0 at frame 0 and -8 at frame 5,
         // so the sprite rises mid-cycle, and offsetX shifts odd frames one pixel.
         frame = Math.abs((this.animTick * 2 + this.posX + 2 * this.posY) % 10);
         offsetX = frame & 1;
         int bob = frame - 5;
         offsetY = (-25 + bob * bob) / 3;
      }

      if(showMarker) {
         int markerFrame = this.animTick & 7;
         // The marker is split in two. Its top row is drawn before the body and its bottom row, at
         // source y 11, after it, so the body sits between them.
         markerImage.drawRegion(graphics, screen.x - 16, screen.y - 11, markerFrame * 32, 0, 32, 11);
      }

      graphics.setClip(0, 0, canvasWidth, canvasHeight);
      SpriteSheet sheet = bodyFrames[this.side];
      if(this.mode == 1) {
         sheet = hopFrames;
      }

      sheet.drawFrame(graphics, canvasWidth, canvasHeight, screen.x + offsetX, screen.y - 5 + offsetY, frame, direction);
      if(showMarker) {
         int markerFrame = this.animTick & 7;
         markerImage.drawRegion(graphics, screen.x - 16, screen.y, markerFrame * 32, 11, 32, 11);
      }

   }

   // Notifies both controllers when the units are near and resolves contact when they touch.
   public static final boolean collide(Unit first, Unit second) {
      int firstX = first.posX;
      int firstY = first.posY;
      int secondX = second.posX;
      int secondY = second.posY;
      int dx = firstX - secondX;
      int dy = firstY - secondY;
      // Each controller gets the offset pointing at the other unit; first receives second minus
      // first.
      if(dy <= interactRange && dx <= interactRange && dy >= -interactRange && dx >= -interactRange) {
         boolean sameSide = first.side == second.side;
         int distance = GameUtil.vectorLength(new Point(dx, dy));
         if(first.controller != null) {
            first.controller.onHit(-dx, -dy, distance, sameSide);
         }

         if(second.controller != null) {
            second.controller.onHit(dx, dy, distance, sameSide);
         }

         if(dy <= contactRange && dx <= contactRange && dy >= -contactRange && dx >= -contactRange) {
            // Contact involving a carrier gets longer bounces and rarely separates the pair.
            boolean ballInvolved = first.ball != null || second.ball != null;

            if(!sameSide) {
               // Between opponents, units without the ball rebound at a quarter of their speed.
               // Bounce timers grow by 3 to 10 ticks when a carrier is involved, otherwise by 1 to
               // 4.
               if(!first.hasBall()) {
                  first.velX = -(first.velX >> 2);
                  first.velY = -(first.velY >> 2);
               }

               if(!second.hasBall()) {
                  second.velX = -(second.velX >> 2);
                  second.velY = -(second.velY >> 2);
               }

               if(ballInvolved) {
                  first.bounceTimer += (GameUtil.nextRandom() & 7) + 3;
                  second.bounceTimer += (GameUtil.nextRandom() & 7) + 3;
               } else {
                  first.bounceTimer += (GameUtil.nextRandom() & 3) + 1;
                  second.bounceTimer += (GameUtil.nextRandom() & 3) + 1;
               }
            } else {
               // Teammates lose only 1/16 of their speed.
               first.velX -= first.velX >> 4;
               first.velY -= first.velY >> 4;
               second.velX -= second.velX >> 4;
               second.velY -= second.velY >> 4;
            }

            Point push;
            GameUtil.normalizeInto(new Point(dx, dy), push = new Point());
            // When a carrier is involved, the units separate only with a 1 in 8 chance, so the
            // pair usually stays in contact.
            if(!ballInvolved || (GameUtil.nextRandom() & 7) == 1) {
               first.posX += push.x << 1;
               first.posY += push.y << 1;
               second.posX -= push.x << 1;
               second.posY -= push.y << 1;
               // Addition binds before the shifts, so each extra step is push plus a random value
               // from -256 to 255 with the lowest bit cleared. first moves away from second along
               // (dx, dy).
               first.posX += (push.x + (GameUtil.nextRandom() & 511) - 256 >> 1 << 1);
               first.posY += (push.y + (GameUtil.nextRandom() & 511) - 256 >> 1 << 1);
               second.posX -= (push.x + (GameUtil.nextRandom() & 511) - 256 >> 1 << 1);
               second.posY -= (push.y + (GameUtil.nextRandom() & 511) - 256 >> 1 << 1);
            }

            // True reports contact, not merely being within interactRange.
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public final Point getPosition() {
      return new Point(this.posX, this.posY);
   }

   public final Point getVelocity() {
      return new Point(this.velX, this.velY);
   }

   public final boolean handleInput(int key, int state) {
      // Input is consumed only while the unit is controlled. State 0 sets a direction, and keys
      // 1000 to 1003 set both axes for diagonals; any other state clears both axes.
      if(this.controlled) {
         if(state == 0) {
            switch(key) {
            case 0:
               this.inputY = -1;
               break;
            case 1:
               this.inputY = 1;
               break;
            case 2:
               this.inputX = -1;
               break;
            case 3:
               this.inputX = 1;
               break;
            case 1000:
               this.inputX = -1;
               this.inputY = -1;
               break;
            case 1001:
               this.inputX = 1;
               this.inputY = -1;
               break;
            case 1002:
               this.inputX = -1;
               this.inputY = 1;
               break;
            case 1003:
               this.inputX = 1;
               this.inputY = 1;
               break;
            default:
               // Unknown keys return false and leave input unchanged.
               return false;
            }
         } else {
            this.inputX = 0;
            this.inputY = 0;
         }

         return true;
      } else {
         return false;
      }
   }
}
