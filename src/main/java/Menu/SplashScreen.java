/*
 * Screen with two states. State 0 plays a two-image splash, and state 1 shows a TournamentScreen
 * chosen by switchTo. The splash is timed from paint calls, and processEvents notifies the
 * listener with a priority-0 command 3.7 s after the second image appears. In state 1,
 * processEvents updates the content twice per call and onKey forwards keys to it. Unconsumed
 * confirm keys call finish, which pauses the content and sends priority 0, or cancel when the
 * match is over, which drops the content and sends priority 1.
 */
package Menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Game.GameUtil;
import Util.ImageUtils;
import Util.SoundManager;

public final class SplashScreen extends Screen
{
    /**
     * Loaded when the class initializes. IconMenu and ItemList also draw it as their background.
     */
    public static final Image  logo           = ImageUtils.loadImage( "/b" );
    TournamentScreen           content;
    private CommandListener    listener;

    /**
     * 0 shows the splash and 1 shows content. Only activate and deactivate change it.
     */
    private int                state          = 0;
    private long               startTime;

    private Image              splashImage    = null;
    /**
     * 0 means nothing loaded, 1 the first image with the caption, and 2 the second image.
     */
    private int                splashStage    = 0;

    final void activate()
    {
        state = 1;
    }

    final void deactivate()
    {
        state = 0;
    }

    SplashScreen( CommandListener l )
    {
        SoundManager.getInstance().playTheme();

        listener = l;
    }

    final void switchTo( GameOptions opt )
    {
        // Option 5 restarts the existing content, so an earlier switchTo must have created it and
        // cancel or dispose must not have cleared it since. Option -1 passes a random value in
        // 0..3, option 4 uses the no-argument constructor, and any other value is passed through.
        if ( opt.option == 5 )
        {
            content.restart();
            return;
        }
        // The old screen is unreferenced before the new one is built.
        content = null;
        if ( opt.option == -1 )
        {
            content = new TournamentScreen( GameUtil.nextRandom() & 3 );
        }
        else if ( opt.option == 4 )
        {
            content = new TournamentScreen();
        }
        else
        {
            content = new TournamentScreen( opt.option );
        }
    }

    protected final void onPaint( Graphics g )
    {
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL ) );
        if ( state == 0 )
        {
            drawSplash( g, getWidth(), getHeight() );
        }
        else if ( state == 1 )
        {
            if ( content != null )
            {
                content.render( g, getWidth(), getHeight() );
            }
        }
    }

    private void drawSplash( Graphics g, final int w, final int h )
    {
        if ( splashImage == null )
        {
            splashImage = GameUtil.loadImage( "/l0" );
            // Loading and timing start on the first paint, so the splash clock begins when it is
            // first drawn.
            startTime = System.currentTimeMillis();
            splashStage = 1;
        }
        final long dt = System.currentTimeMillis() - startTime;

        g.setColor( 0xffffff );
        g.fillRect( 0, 0, w, h );
        // The shift binds looser than the minus, so each coordinate is (screen - image)/2, which
        // centres the image.
        g.drawImage( splashImage, w - splashImage.getWidth() >> 1, h - splashImage.getHeight() >> 1, Graphics.LEFT | Graphics.TOP );
        if ( splashStage == 1 )
        {
            //"presents"
            final int col = (int) Math.max( 0, (1023 - (dt)) >> 2 );
            g.setColor( col, col, col );
            // (h + imageHeight)/2 is the bottom edge of the centred image, so the caption sits 5
            // px below it.
            g.drawString( "presents", w >> 1, (h + splashImage.getHeight() >> 1) + 5, Graphics.TOP | Graphics.HCENTER );
        }

        // After one second the second image replaces the first, the caption stops, and the timer
        // restarts for the 3700 ms wait.
        if ( dt > 1000 && splashStage == 1 )
        {
            splashStage = 2;
            splashImage = GameUtil.loadImage( "/l" );
            startTime = System.currentTimeMillis();
        }
    }

    public final void processEvents()
    {
        if ( state == 0 )
        {
            // Nulling splashImage below keeps this notification from repeating on later calls.
            if ( splashStage == 2 && splashImage != null && startTime + 3700 <= System.currentTimeMillis() )
            {
                listener.commandAction( new Command( "", Command.SCREEN, 0 ), null );
                splashImage = null;
                System.gc();
            }
            return;
        }
        super.processEvents();

        if ( content != null )
        {
            content.update();
            // Content advances two update steps per processEvents call.
            content.update();
        }
    }

    public final void onKey( final int key, int action )
    {
        final int akey = toGameAction( key );
        if ( content != null )
        {
            ++selection;
            // Content gets each key first. A true result means it used the key and nothing more
            // happens.
            final boolean r = content.handleKey( key, akey, action );
            ++scrollOffset;
            if ( r )
            {
                return;
            }

            if ( action == 0 )
            {
                // When the key event's action is 0, these keys end the screen: keypad 5, FIRE, or
                // raw codes -6, -7 and -5.
                if ( key == Canvas.KEY_NUM5 || akey == Canvas.FIRE || key == -6 || key == -7 || key == -5 )
                {
                    if ( content.isMatchOver() )
                    {
                        cancel();
                    }
                    else
                    {
                        finish();
                    }
                }
            }
        }
    }

    protected final void onShow()
    {
    }

    protected final void onHide()
    {
        super.onHide();
        // Hiding the screen pauses the content without discarding it.
        stopContent();
    }

    final void stopContent()
    {
        if ( content != null )
        {
            content.pause();
        }
    }

    private void finish()
    {
        // Pausing and keeping content lets a later switchTo with option 5 restart the same screen.
        stopContent();
        listener.commandAction( new Command( "", Command.SCREEN, 0 ), null );
    }

    private void cancel()
    {
        // Drops the content without pausing it, and uses priority 1 so the listener can tell this
        // apart from finish.
        content = null;
        listener.commandAction( new Command( "", Command.SCREEN, 1 ), null );
    }

    public final void dispose()
    {
        content = null;
        System.gc();
    }
}
