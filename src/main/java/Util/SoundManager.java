/*
 * Holds four preloaded media players in a shared instance. Slots 0–2 load "/<index>.amr" effects,
 * and slot 3 loads "/theme.mid", which loops without end. Every play method goes through
 * playIfIdle. That method returns at once when setting 0 of GameSettings is 1; otherwise it stops
 * every player and starts the one asked for, so only one sound plays at a time.
 */
package Util;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager
{
  //sounds  
  private Player[] players;

  private static SoundManager instance;
  
  public static final SoundManager getInstance() {
    if( instance == null ) {
      instance = new SoundManager();
    }
    
    return instance;
  }

  private SoundManager() {
    // Each of the four slots is loaded at once, and a load that fails leaves its slot null.
    players = new Player[4];
    for( int i = 0; i < players.length; i++ ) {
      loadPlayer( i );
    }
  }

  public final void stopAll(){
    for (int i = 0; i < players.length; i++)//release other sounds
        {   
          try
          {
            // A null slot throws here; the catch ignores it so the remaining slots are still
            // stopped.
            players[i].stop(); 
          }
          catch(Exception ex){};//do nothing   
        }
  }
  

  public final void playTrack(int index){
    try {
      players[ index ].start();
    } catch( Exception ex ) {
      ex.printStackTrace();
    }  
    
  }
  
  private String[] getTrackInfo(int index)
  {
    String[] info = null;
    switch(index)
    {
      case 0:
      case 1:
      case 2:
      {
        info = new String[2];
        // For example, index 1 gives "/1.amr" with type "audio/amr".
        info[0] = "/"+index+".amr";
        info[1] = "audio/amr";
        break;
      }
      case 3:
        info = new String[2];
        info[0] = "/theme.mid";
        info[1] = "audio/midi";
    }
           
    return info;
  }
  
  public final Player loadPlayer(int index){
    
    try {
          String[] info = this.getTrackInfo(index);
          
          // An index outside 0–3 gets null info, so info[0] throws; the catch below then returns
          // null.
          InputStream resourceBGM = this.getClass().getResourceAsStream(info[0]);
          
          // A failed load leaves that slot null and returns null; later playback skips it.
          players[index] = Manager.createPlayer(resourceBGM,info[1]);

          if (index==3)
          {
            // A loop count of -1 repeats the theme without end; the effects play once.
            players[index].setLoopCount( -1 );//loop theme forever
          }
          else{
            players[index].setLoopCount( 1 );    
          }
          // realize gets the player ready ahead of time, so starting it later costs less.
          players[index].realize();
      
          return players[index];
    } catch(Exception ex) {
           ex.printStackTrace();
     }

    return null;
  }
 
  
  private void playIfIdle( int index ) {
    GameSettings settings = GameSettings.getInstance();
    // setting 0 equal to 1 mutes all sounds
    boolean muteSound = settings.getValue( 0 ) == 1;
    if( muteSound )
      return;
    
    // A player that is already in STARTED is not restarted, so calling this again does not cut off
    // a sound that is running.
    if( players[ index ] != null && players[ index ].getState() != Player.STARTED ) {
      stopAll();
      playTrack( index );
    }
  }
  
  
  public final void playTheme(){
    playIfIdle( 3 );
  }

  public final void playFirstEffect(){
    playIfIdle( 0 );
  }
  
  public final void playSecondEffect(){
    playIfIdle( 1 );
  }
  
    public final void playThirdEffect(){
    playIfIdle( 2 );
  }
   
}
