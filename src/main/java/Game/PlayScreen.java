/*
 * Drives one match screen. setup builds 22 units and opens the play selector. Closing it stores
 * the chosen play, makes a new Arena and loads the formation and scripts. handleInput snaps the
 * ball on key 4 and throws to one of up to three receivers on keys 5 to 7. update runs per tick,
 * checks every fourth tick whether the play ended and then moves the units and ball. render draws
 * either the menu or the field scene with overlays. The static fields difficulty, timed and
 * timeLimit are shared with other classes, and Ball reads difficulty.
 */
package Game;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Math.Point;
import Util.ImageUtils;
import Util.ResourceReader;
import Util.SoundManager;
import Util.SpriteImage;

// Runs a play: the snap, the scripted player movement, the pass and the
// down and yard bookkeeping once the play is over.
public final class PlayScreen implements InputHandler
{
    /**
     * When on, the play ends once waitTicks passes timeLimit, and the scoreboard shows a clock.
     */
    public static boolean timed = false;
    public static SpriteImage yardsBanner = new SpriteImage( "/sbp1.gif" );
    public static SpriteImage timeBanner = new SpriteImage( "/sbp2.gif" );
    public static SpriteImage downBanner = new SpriteImage("/sbp3.gif" );
    /**
     * Read only by the constructor, so it must be set before a PlayScreen is built.
     */
    public static int gameType;
    /**
     * The constructor overwrites these for each known gameType. Ball.checkCatch reads difficulty.
     */
    static int difficulty = 1, ourTeam = 0;
    private int[][] offenseFormation, defenseFormation, offenseActions, defenseActions;
    private int startYard; // the yard line at the start of the series
    private int downIndex = 0; // the [i]ndex of the current down
    private int maxDowns = 4; // the total number of downs
    private boolean outOfDowns = false; // true if downIndex reaches maxDowns
    private int firstDownYards = 10;
    private int frameCount; // ticks since the play was loaded
    private boolean intercepted = false; // if the other team catches the ball
    /**
     * Counts ticks while a play is running. Only reset() zeroes it, so in a timed match it adds up
     * across plays and serves as the match clock.
     */
    private int waitTicks;
    private Camera camera; // vision field and relative representation
    private Arena field; // the field and its structured state
    private Ball ball; // the football and its state
    private Unit[] players = new Unit[22]; // array of all players
    private Unit[] defense = new Unit[11]; // an array of references to enemy players
    private Unit[] offense = new Unit[11]; // an array of references to ally players
    private Unit[] snapHolder = new Unit[1];
    /**
     * Pass targets for keys 5, 6 and 7. Only slots 0 to 2 are filled by loadPlay.
     */
    private Unit[] catchers = new Unit[5];
    private Unit selectedPlayer;
    private int offenseForm, defenseForm; // the sides' palettes, /form/N
    private MarkerLayer hud; // displays headups on-screen beside players
    Announcer announcer;
    private boolean playEnded = false; // true if the play is deemed over
    private boolean playStarted = false;
    private boolean touchdown = false;
    private boolean timeExpired = false;
    private boolean exitRequested = false;
    public static int timeLimit = 0;
    /**
     * The line of scrimmage in cells along y. The offense moves toward smaller values, so yards
     * gained are the old line minus the new one.
     */
    private int yardLine = 0;
    /**
     * The ball's x column in cells. It is clamped to 16..38 after a landed play.
     */
    private int fieldSide = 0;
    private int yardsGained = 0;
    private boolean atGoalLine = false;
    private boolean playChosen = false;
    /**
     * Static, so the last chosen play survives into new screens. placePlayers and applyScripts
     * read its flip flag.
     */
    private static Play playbook;
    private PlaySelector menu;
    /**
     * While true, update walks every unit toward its target instead of running play physics.
     * startPlay sets it after loadPlay, so that load places units directly.
     */
    private boolean resetting = false;
    static final Image headImage = ImageUtils.loadImage("/head.png");
    static final Image speechImage = ImageUtils.loadImage("/speech.png");
    /**
     * One row per end-of-game message. renderMessage uses the first column of row 0 to 3.
     */
    private static String[][] messages = ResourceReader
            .readTableWithSeparators( "/egrm", '%', '\n' );


    /**
     * An unknown gameType keeps the previous static difficulty and team, and forms 0 for both
     * palettes.
     */
    public PlayScreen() {
        camera = new Camera( new Point() );
        hud = MarkerLayer.getInstance();
        announcer = new Announcer();
        switch ( gameType ) {
        case 0:
            Arena.mode = 0;
            announcer.setNameIndex( 3 );
            difficulty = 1;
            ourTeam = 0;
            offenseForm = 1;
            defenseForm = 5;
            break;

        case 1:
            Arena.mode = 1;
            announcer.setNameIndex( 0 );
            difficulty = 2;
            ourTeam = 1;
            offenseForm = 3;
            defenseForm = 1;
            break;

        case 2:
            Arena.mode = 2;
            announcer.setNameIndex( 1 );
            difficulty = 2;
            ourTeam = 0;
            offenseForm = 4;
            defenseForm = 6;
            break;

        case 3:
            Arena.mode = 3;
            announcer.setNameIndex( 2 );
            difficulty = 1;
            ourTeam = 1;
            offenseForm = 0;
            defenseForm = 2;
            break;

        default:
            break;
        }
        setStartingSpot();
        if ( playbook == null ) playbook = Play.byIndex(0);
    }


    private void setStartingSpot() {
        yardLine = 102;
        fieldSide = 28;
    }


    public final void resetSprites() {
        Unit.unloadFrames();
    }


    /**
     * Units 0 to 10 are side 0 and 11 to 21 side 1. offense and defense hold the same objects as
     * players, not copies. openMenu then nulls the field built here, and closeMenu builds a fresh
     * one.
     */
    public final void setup( Random r, int seed ) {
        Unit.loadFrames(offenseForm, defenseForm);

        for (int x = 0; x < 11; ++x) {
            players[x] = new Unit( 0 );
            players[11 + x] = new Unit( 1 );
            offense[x] = players[x];
            defense[x] = players[11 + x];
        }
        // Field and ball
        field = new Arena();
        ball = new Ball();
        openMenu();
    }


    /**
     * Keeps at most one unit controlled at a time.
     */
    private void selectPlayer( Unit unit ) {
        // Unset control on current player
        if ( selectedPlayer != null )
            selectedPlayer.setControlled( false );
        // Update current player to given one
        selectedPlayer = unit;
        // Set control on new player
        if ( selectedPlayer != null )
            selectedPlayer.setControlled( true );
    }


    private void startPlay() {
        beginPlay();
        resetting = true;
    }


    /**
     * Starts a fresh series from the starting spot and clears the clock, downs and all end flags.
     */
    public final void reset() {
        waitTicks = 0;
        playStarted = false;
        playEnded = false;
        touchdown = false;
        timeExpired = false;
        exitRequested = false;
        downIndex = 0;
        outOfDowns = false;
        intercepted = false;
        atGoalLine = false;
        menu = null;
        System.gc();
        if ( field == null ) field = new Arena();
        setStartingSpot();
        beginPlay();
    }


    private void beginPlay() {
        loadPlay(playbook);
    }


    /**
     * Order matters here. The ball is unlinked from its old holder before the new holder is set,
     * the formations and scripts are loaded before placePlayers and applyScripts read them, and
     * the ball goes to offense[3] after placement so it copies that unit's new position.
     */
    private void loadPlay(Play play) {
        // Records the yard line at the start of a new series of downs
        if (downIndex == 0) startYard = yardLine;
        yardsGained = 0;
        playStarted = false;
        playEnded = false;
        playChosen = false;
        hud.clear();
        announcer.reset();
        frameCount = 0;
        boolean flipped = play.isFlipped();
        // Plays for side 1 use three receivers. Plays for side 0 use two, and their empty middle
        // slot makes key 6 do nothing. A flipped play swaps the left and right slots.
        if (play.getSide() == 1) {
            catchers[flipped ? 2 : 0] = offense[5];
            catchers[1] = offense[7];
            catchers[flipped ? 0 : 2] = offense[6];
            announcer.setStyle(0);
        } else if (play.getSide() == 0) {
            catchers[flipped ? 2 : 0] = offense[10];
            catchers[1] = null;
            catchers[flipped ? 0 : 2] = offense[9];
            announcer.setStyle(1);
        }
        // offense[8] gets the ball at the snap and is marked with style 3.
        snapHolder[0] = offense[8];
        hud.setMarker(snapHolder[0], 3);
        camera.setPosition(
                new Point(field.getWidth() >> 1, field.getHeight()) );
        if (ball.getHolder() != null) {
            ball.getHolder().setBall(null);
            ball.setHolder( null );
        }
        offenseFormation = play.loadOffenseFormation();
        defenseFormation = play.loadDefenseFormation();
        offenseActions = play.loadOffenseActions();
        defenseActions = play.loadDefenseActions();
        placePlayers();
        applyScripts();
        ball.setHolder(offense[3]);
        selectPlayer(ball.getHolder());
        field.setFocus(new Point(fieldSide, yardLine));
    }


    private void assignMove(Unit unit, Positioned target, Point offset) {
        unit.setController( new LeadPredictor(unit, target, offset) );
    }


    private void placePlayers() {
        // The yard line is used for the y axis and the field side for x. mirror flips horizontal
        // offsets for flipped plays.
        final int mirror = ( playbook.isFlipped() ? -1 : 1 ); // right or left

        // Resets players
        for ( int x = 0; x < players.length; ++x ) players[x].reset();

        // Moves players to initial positions
        for ( int x = 0; x < offenseFormation.length; ++x ) {
            // Row layout is {dx, dy, jitterW, jitterH} in cells. x = scale*(side + mirror*dx) plus
            // random jitter, and y = scale*(yardLine - dy) plus jitter. With a non-negative random
            // and jitterW 2, the x jitter spans -scale..+scale.
            Point pos = new Point( Arena.scale
                    * ( fieldSide + mirror * offenseFormation[x][0] )
                    + GameUtil.nextRandom()
                    % ( offenseFormation[x][2] * Arena.scale + 1 )
                    - Arena.scale * ( offenseFormation[x][2] >> 1 ), Arena.scale
                    * ( yardLine - offenseFormation[x][1] )
                    + GameUtil.nextRandom()
                    % ( offenseFormation[x][3] * Arena.scale + 1 )
                    - Arena.scale * ( offenseFormation[x][3] >> 1 ) );
            // During a reset walk, the unit is given the spot as a target instead of being moved
            // there at once.
            if ( resetting ) offense[x].setTarget( pos );
            else offense[x].setPosition( pos );
            offense[x].setNormalMode();
        }
        // defenseFormation may hold fewer than 11 rows. Defenders beyond it keep the position
        // reset() gave them.
        for ( int x = 0; x < defenseFormation.length; ++x ) {
            Point pos = new Point( Arena.scale
                    * ( fieldSide + mirror * defenseFormation[x][0] )
                    + GameUtil.nextRandom()
                    % ( defenseFormation[x][2] * Arena.scale + 1 )
                    - Arena.scale * ( defenseFormation[x][2] >> 1 ), Arena.scale
                    * ( yardLine - defenseFormation[x][1] )
                    + GameUtil.nextRandom()
                    % ( defenseFormation[x][3] * Arena.scale + 1 )
                    - Arena.scale * ( defenseFormation[x][3] >> 1 ) );
            if ( resetting ) defense[x].setTarget( pos );
            else
                defense[x].setPosition( pos );
            defense[x].setNormalMode();
        }
    }


    // Assigns the scripted controllers of the current play to the players
    private void applyScripts() {
        final int mirror = ( playbook.isFlipped() ? -1 : 1 ); // right or left

        // Scripting
        for ( int x = 0; x < offenseActions.length; ++x ) {
            Unit unit = offense[x];
            // Code 0: lead the defender at index column 1, offset by columns 2 and 3 in cells.
            // Code 2: seek a point column 1 cells sideways (mirrored) from the unit's current x,
            // at yardLine + column 2. That point depends on the position the unit holds when this
            // runs.
            switch ( offenseActions[x][0] ) {
            case 0:
                assignMove( unit, defense[offenseActions[x][1]], new Point(
                        offenseActions[x][2] * Arena.scale, offenseActions[x][3]
                                * Arena.scale ) );
                break;
            case 2:
                unit.setController( new Seeker( offense[x], new
                        Point(
                                unit.getPosition().x + mirror * offenseActions[x][1]
                                        * Arena.scale, (
                                                yardLine + offenseActions[x][2] )
                                        * Arena.scale ) ) );
                break;
            default:
                break;
            }
        }
        for ( int x = 0; x < defenseActions.length; ++x ) {
            Unit unit = defense[x];
            switch ( defenseActions[x][0] ) {
            case 0:
                Positioned t0;
                // A defender index of -1 means shadow the ball itself.
                if ( defenseActions[x][1] == -1 ) t0 = ball;
                else t0 = offense[defenseActions[x][1]];
                assignMove( unit, t0, new Point(
                        defenseActions[x][2] * Arena.scale, defenseActions[x][3]
                                * Arena.scale ) );
                break;
            case 3:
                // Code 3 builds a Pass that chases the ball while it is within ten cells and
                // otherwise holds the scripted fallback spot.
                unit.setController( new Pass(unit, new Point(
                        unit.getPosition().x + mirror * defenseActions[x][1]
                                * Arena.scale, (
                                        yardLine + defenseActions[x][2] )
                                * Arena.scale ), ball) );
                break;
            default:
                break;
            }
        }
    }


    /**
     * After a touchdown the offense hops in celebration and the defense freezes in place.
     */
    private void celebrateTouchdown() {
        for ( int u = offense.length - 1; u >= 0; --u )
            offense[u].setHopMode();
        for ( int u = defense.length - 1; u >= 0; --u )
            defense[u].setFrozenMode();
    }


    public final void update() {
        // Once any terminal flag is set (touchdown, time, downs, interception), the scene stops
        // updating entirely.
        if (!isInProgress()) return;
        if (isMenuOpen()) return;
        // The receiver markers are cleared once the ball is past the line of scrimmage.
        if (ball.getPosition().y < yardLine * Arena.scale) hud.clear();
        if (playEnded) return;

        ++frameCount;

        // The first sound plays once per play, on tick 5.
        if ( frameCount == 5 ) SoundManager.getInstance().playFirstEffect();

        // Evaluates the state of the play every fourth tick
        if ( (frameCount & 3) == 1 ) {
            // Only a timed match has a clock. It counts waitTicks, which advance only while a play
            // is running.
            if ( waitTicks > timeLimit && timed ) {
                playEnded = true;
                timeExpired = true;
            }
            Unit carrier;
            boolean landed = false;
            if ( (carrier = ball.getHolder()) == null ) {
                if ( ball.isGrounded() ) {
                    playEnded = true;
                } else if ( !field.isOnField( ball.getPosition() ) ) {
                    // End play if ball went out-of-bounds
                    playEnded = true;
                }
                // This runs on every check while the ball is loose, including mid-flight, not only
                // when the play ends.
                announcer.setOutcome( 1 );
            } else if ( carrier.getSide() == 1 ) {
                playEnded = true;
                intercepted = true;
                announcer.setOutcome( 2 );
            } else if ( carrier.isStunned()
                    || !field.isOnField( ball.getPosition() )
                    || field.isInEndZone( ball.getPosition() ) ) {
                // Ending in the end zone counts as a touchdown. Other ends mark the ball as
                // landed, and the spot becomes the new line.
                if ( field.isInEndZone( ball.getPosition() ) ) {
                    touchdown = true;
                    celebrateTouchdown();
                }
                playEnded = true;
                landed = true;
                announcer.setOutcome( 0 );
            }
            if ( playEnded ) {
                ++downIndex;
                yardsGained = 0;
                int newYardLine;
                if ( landed ) {
                    Point pos = ball.getPosition();
                    newYardLine = pos.y / Arena.scale;
                    fieldSide = pos.x / Arena.scale;
                    if ( fieldSide < 16 ) fieldSide = 16;
                    else
                        if ( fieldSide > 38 ) fieldSide = 38;
                } else if (carrier != null) {
                    newYardLine = yardLine + 10;
                } else newYardLine = yardLine;
                if ( newYardLine > 105 ) newYardLine = 105;
                yardsGained = yardLine - newYardLine;
                yardLine = newYardLine;
                if ( yardsGained > 0 ) SoundManager.getInstance().playSecondEffect();
                else SoundManager.getInstance().playThirdEffect();
                announcer.setYards( yardsGained);
                // A first down needs 10 yards gained since the series began. For example,
                // startYard 102 and a new line of 91 give 102 >= 101, so the downs reset.
                if ( startYard >= yardLine + firstDownYards ) {
                    downIndex = 0;
                    if ( yardLine <= 20 ) atGoalLine = true;
                } else {
                    if ( downIndex >= maxDowns ) {
                        outOfDowns = true;
                    }
                }
            }
        }

        // Moves camera, then the field elements, and finally the players
        if ( ball.getHolder() == null ) camera.follow(
                ball.getPosition() );
        else {
            camera.follow( ball.getHolder().getPosition() );
            selectPlayer( ball.getHolder() );
        }
        field.update();
        if (resetting) {
            // Cleared, then set again if any unit hasn't arrived, so the walk lasts until all 22
            // reach their spots.
            resetting = false;
            for (int x = players.length - 1; x >= 0; --x) {
                players[x].moveTowardTarget();
                if (!players[x].hasArrived()) resetting = true;
            }
        } else if (playStarted) {
            // The clock runs only while the play is live.
            if (!playEnded) waitTicks++;
            for (int x = players.length - 1; x >= 0; --x) {
                players[x].applyPhysics();
                ball.checkCatch(players[x]);
                // Each unordered pair of units collides once per tick, which makes 231 pairs.
                for (int n = x - 1; n >= 0; --n) {
                    Unit.collide(players[x], players[n]);
                }
            }
        }
        // Runs after the units move, so a held ball copies the holder's new position.
        ball.updateFlight();
    }


    public final void render(Graphics g, int w, int h) { // Draws the scene
        // Before the snap, an open menu replaces the whole scene. Down 1 always shows 10 to go.
        if ( !playStarted && isMenuOpen() ) {
            menu.paint( g, w, h, getDownNumber(),
                    getDownNumber() == 1 ? 10 : getYardsToGo() );
            return;
        }
        field.paintView(g, w, h, camera.getPosition());
        // All shadows are drawn before any unit, so no shadow covers a unit.
        for ( int u = players.length - 1; u >= 0; --u )
            players[u].drawShadow( g, w, h, camera.getPosition() );
        for ( int n = players.length - 1; n >= 0; --n ) {
            players[n].draw( g, w, h, camera.getPosition(),
                    selectedPlayer == players[n] );
        }
        ball.render( g, w, h, camera.getPosition() );
        hud.paint( g, w, h, camera.getPosition() );
        field.paintEntities(g, w, h, camera.getPosition());
        g.setColor( 0xFFA988 );
        if ( playEnded ) renderPlayOverlay( g, w, h );
        else renderScoreboard(g, w, h, waitTicks, timeLimit);
        renderMessage( g, w, h );
        if ( !playStarted && menu == null ) GameUtil.drawText( g,
                "Playbook", w - 2, h - 2, Graphics.RIGHT | Graphics.BOTTOM );
    }


    private void renderPlayOverlay( Graphics g, int w, int h ) {
        if ( !touchdown ) {
            // There is no down text after a touchdown or once four downs are used.
            if ( downIndex < 4 ) {
                if ( atGoalLine )
                    GameUtil.drawText( g, ( downIndex + 1 )
                            + GameUtil.ordinalSuffix( downIndex + 1 ) + " and goal!",
                            w >> 1, h >> 1,
                            Graphics.HCENTER | Graphics.TOP );
                else {
                    if ( downIndex == 0 ) {
                        // This local shadows the field of the same name. 50 - |d - 50| folds a
                        // distance onto the 0..50 yard scale: a distance d of 70 reads as the 30.
                        int startYard = Arena.height / Arena.scale - 10,
                                yardLineNumber = 50 - Math.abs( startYard - yardLine - 50 );
                        GameUtil.drawText( g, "1st and 10 from the", w >> 1,
                                h >> 1, Graphics.HCENTER | Graphics.TOP );
                        GameUtil.drawText( g, yardLineNumber + " yard line!", w >> 1,
                                ( h >> 1 ) + 12, Graphics.HCENTER
                                        | Graphics.TOP );
                    } else {
                        GameUtil
                                .drawText( g, ( downIndex + 1 )
                                        + GameUtil
                                                .ordinalSuffix( downIndex + 1 )
                                        + " Down", w >> 1, h >> 1,
                                        Graphics.HCENTER | Graphics.TOP );
                    }
                }
            }
        }
        String[] line;
        // The announcer's line is drawn beside a head and speech bubble, 12 pixels per row.
        if ( ( line = announcer.getLine() ) != null ) {
            g.drawImage( headImage, -3, 0, Graphics.TOP | Graphics.LEFT );
            g.drawImage( speechImage, 30, 0, Graphics.TOP | Graphics.LEFT );
            for ( int i = 0; i < line.length; ++i ) {
                GameUtil.drawText( g, line[i], 59, 5 + i * 12, Graphics.TOP
                        | Graphics.LEFT );
            }
        }
        GameUtil.drawText( g, "Continue", w - 2, h - 2, Graphics.RIGHT
                | Graphics.BOTTOM );
    }


    private void renderMessage( Graphics g, int w, int h ) {
        // Priority is touchdown, then time, then downs, then interception. The index picks the row
        // of messages.
        int index = -1;
        if ( touchdown ) index = 0;
        else if ( timeExpired ) index = 1;
        else if ( outOfDowns ) index = 2;
        else if ( intercepted ) index = 3;
        if ( index != -1 ) {
            // The large bold font is used only for the touchdown message and is restored afterwards
            // so later text is unaffected.
            if ( index == 0 ) g.setFont( Font
                    .getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD,
                            Font.SIZE_LARGE ) );
            GameUtil.drawShadowedText( g, messages[index][0], w >> 1,
                    15 + ( h >> 1 ), Graphics.HCENTER | Graphics.TOP, 1 );
            if ( index == 0 ) g.setFont( Font.getDefaultFont() );
        }
    }


    private int getYardsToGo() {
        // For example, startYard 102 and yardLine 96 give 96 + 10 - 102 = 4.
        return yardLine + firstDownYards - startYard;
    }


    private int getDownNumber() {
        return downIndex + 1;
    }


    private void renderScoreboard( Graphics g, int w, int h,
            int ticks, int endTick ) {
        boolean anyDisplay = false;
        // Each banner slides out of view once the play has run for a while
        int slide = 0;
        // The first banner slides 3 pixels per tick from frame 60 and is gone by frame 80.
        if ( frameCount > 60 ) slide = ( frameCount - 60 ) * 3;
        if ( slide < 60 ) {
            anyDisplay = true;
            timeBanner.drawRegion( g, 13, 34, slide, 0, timeBanner
                    .getWidth()
                    - slide, timeBanner.getHeight() );
            int yardsLeft = getYardsToGo();
            // Clips the text to the banner so it slides out with the image. The full clip is
            // restored after each banner.
            g.setClip( 33, 33, 80, 20 );
            g.drawString( ( atGoalLine ? downIndex + 1 + GameUtil.ordinalSuffix( downIndex + 1 ) + "&goal"
                    : yardsLeft + "y left" ), 52 - slide, 37, Graphics.TOP | Graphics.LEFT );
            g.setClip( 0, 0, w, h );
        }
        slide = 0;
        // From frame 78 this banner slides 4 px per tick and is hidden at frame 93.
        if ( frameCount > 78 )
            slide = ( frameCount - 78 ) << 2;
        if ( slide < 60 ) {
            anyDisplay = true;
            timeBanner.drawRegion( g, 20,
                    20, slide, 0, timeBanner.getWidth()
                    - slide, timeBanner.getHeight() );
            int yardLineNumber = 50
                    - Math.abs( ( Arena.height / Arena.scale - 10 )
                    - yardLine - 50 );
            g.setClip( 33, 21, 80, 20 );
            g.drawString( yardLineNumber + " yards", 59 - slide, 23,
                    Graphics.TOP | Graphics.LEFT );
            g.setClip( 0, 0, w, h );
            g.setClip( 0, 16, 80, 60 );
            downBanner.drawRegion( g,
                    2 + ( yardsBanner.getWidth() - downBanner
                            .getWidth() ) >> 1,
                    2 + yardsBanner.getHeight() - 5, 0,
                    slide >> 1, downBanner.getWidth(), downBanner
                            .getHeight() - ( slide >> 1 ) );
            g.drawString( ( downIndex + 1 )
                    + GameUtil.ordinalSuffix( downIndex + 1 ),
                    4 + ( yardsBanner.getWidth() >> 1 ),
                    8 + yardsBanner.getHeight() - 5
                            - ( slide >> 1 ), Graphics.TOP
                            | Graphics.HCENTER );
            g.setClip( 0, 0, w, h );
        }
        if ( timed ) {
            // Eight ticks make one displayed second. For example, endTick 4800 with no ticks used
            // shows 10 : 00.
            int remaining = ( endTick - ticks ) >> 3;
            if ( remaining < 0 ) remaining = 0;
            int minutes = remaining / 60, seconds = remaining % 60;
            slide = 0;
            // The clock banner slides out only while at least a minute is left, and it is gone by
            // frame 110.
            if ( minutes > 0 && frameCount > 90 ) slide = ( frameCount - 90 ) << 2;
            if ( slide < 80 ) {
                anyDisplay = true;
                g.setClip( 33, 4, 100, 60 );
                timeBanner.drawRegion( g, 27,
                        6, slide, 0, timeBanner.getWidth()
                                - slide, timeBanner.getHeight() );
                g.drawString( minutes + " : " + ( seconds < 10 ? "0" : "" )
                        + seconds, 60 - slide, 9,
                        Graphics.TOP | Graphics.LEFT );
                g.setClip( 0, 0, w, h );
            }
        }
        // This test uses the offset computed last, which is the clock banner when timed is
        // on.
        if ( anyDisplay && ( timed || slide < timeBanner
                .getWidth() ) ) yardsBanner.draw( g,
                2, 2 );
    }


    private boolean canCallPlay() {
        // One pass per play, allowed only while the ball is not past the line of scrimmage.
        if ( playChosen ) return false;
        if ( ball.getPosition().y < yardLine * Arena.scale ) return false;
        return true;
    }


    private boolean isInProgress() {
        return !touchdown && !timeExpired && !outOfDowns && !intercepted ;
    }


    public final boolean isQuitting() {
        return exitRequested;
    }


    public final boolean isTouchdown() {
        return touchdown;
    }

    private boolean isMenuOpen() {
        return menu != null;
    }


    /**
     * Drops the field while the menu shows. update and render both return before touching it while
     * the menu is open and the play hasn't started.
     */
    private void openMenu() {
        playEnded = false;
        playStarted = false;
        field = null;
        System.gc();
        menu = PlaySelector.getInstance();
    }


    private void closeMenu() {
        // The chosen play becomes the stored playbook, which later loads also read.
        playbook = menu.getPlay();
        menu = null;
        System.gc();
        field = new Arena();
        startPlay();
    }


    public final boolean handleInput(int keyCode, int action) {
        // Key 101 is the back key. It quits after the game is over, reopens the playbook after a
        // play, and toggles the menu before the snap.
        if ( keyCode == 100 ) return false;
        if ( !isInProgress() ) {
            if ( keyCode == 101 ) {
                exitRequested = true;
                return true;
            }
            return false;
        }
        if ( isQuitting() ) return false;
        if ( isMenuOpen() ) {
            // An open menu gets the key first. Keys it declines fall through to the play handling.
            if ( menu.handleInput( keyCode, action ) ) return true;
        }
        // Once the play is over, the back key returns to the playbook
        if ( playEnded ) {
            if ( keyCode == 101 ) {
                openMenu();
                return true;
            }
            return false;
        }
        // Before the snap, only the playbook toggle and the snap are handled
        if ( !playStarted ) {
            // Before the snap, only actions of type 0 are acted on.
            if ( action != 0 ) return true;
            if ( keyCode == 101 ) {
                if ( action == 0 ) {
                    if ( !isMenuOpen() ) openMenu();
                    else
                        closeMenu();
                }
                return true;
            }
            switch ( keyCode ) {
            case 4:
                // Snapping hands the ball to the snap holder, gives it control and marks the
                // receivers. Control then falls through so the same key reaches that unit.
                playStarted = true;
                SoundManager.getInstance();
                handBall( ball, snapHolder[0] );
                selectPlayer( snapHolder[0] );
                hud.clear();
                hud.setMarker( catchers[0], 1 );
                hud.setMarker( catchers[1], 0 );
                hud.setMarker( catchers[2], 2 );
                break;
            default:
                return true;
            }
        }
        if ( selectedPlayer != null ) {
            if ( selectedPlayer.handleInput( keyCode, action ) ) return true;
            else if ( selectedPlayer.hasBall() ) {
                if ( !canCallPlay() ) return true;
                int recvIdx = -1;
                switch ( keyCode ) {
                case 5:
                    recvIdx = 0;
                    break;
                case 6:
                    recvIdx = 1;
                    break;
                case 7:
                    recvIdx = 2;
                    break;
                default:
                    break;
                }
                if ( recvIdx != -1 && catchers[recvIdx] != null ) {
                    SoundManager.getInstance();
                    playChosen = true;
                    announcer.setPassThrown();
                    handBall( ball, catchers[recvIdx] );
                    // No unit is controlled while the ball flies. update selects whoever catches
                    // it.
                    selectPlayer( null );
                    hud.clear();
                }
            }
        }
        return true;
    }


    /**
     * launchTo must run first, since it computes the landing that the receiver is sent to. It also
     * needs the ball to be held.
     */
    private void handBall( Ball football, Unit receiver ) {
        football.launchTo( receiver );
        Point destination = football.getLanding();
        // Sends the receiver to the spot where the ball will land
        receiver.setController( new MoveToPoint(destination) );
    }
}
