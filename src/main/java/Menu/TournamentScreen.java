/*
 * Runs the five-field tournament around a Game.PlayScreen. The intro for the saved field is drawn
 * until a key arrives. startGame then creates the PlayScreen, and a background thread sets it up
 * and raises loaded. update advances the game each frame and, once the game reports quitting,
 * records whether a touchdown was scored and moves the saved progress on. handleKey translates
 * device keys into the game's input codes. After a match, the left soft key restarts the same
 * field on a loss or resets to the next field's intro on a win. Progress lives in GameSettings
 * slot 1, where -1 means none.
 */
package Menu;

import Game.InputHandler;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TournamentScreen implements Runnable {
	/**
	 * Weather text per game type, read once when the class loads; drawIntro indexes it by
	 * gameType.
	 */
	private static String[][] weatherLines = Util.ResourceReader.readTableWithSeparators("/wc",'%', '\n');
	Game.PlayScreen game;
	InputHandler gameListener;
	/**
	 * Seed for the setup Random; it stays 0 unless reset starts a fresh tournament.
	 */
	private long seed = 0L;
	boolean loaded = false;
	boolean paused = false;
	int frameCount = 0;
	private boolean started = false;
	private boolean won = false;
	private Util.SpriteImage congratsImage;
	private static Util.SpriteImage menuImage = new Util.SpriteImage("/m.gif");
	/**
	 * Overlay mode: 1 shows the tournament result, and 0 shows the Play again? prompt. reset sets
	 * 1, and the gameType constructor leaves 0.
	 */
	private int state = 0;
	/**
	 * Keeps update from scoring the same finished match twice.
	 */
	private boolean resultShown = false;
	private int fieldIndex = 0;

	public TournamentScreen(int gameType){
		// Masking keeps gameType in 0 to 3, e.g. 6 becomes 2.
		Game.PlayScreen.gameType = gameType & 3;
		Game.PlayScreen.timed = true;
		// 40 * 60 = 2400 ticks, which drawIntro shows as 2400 / 480 = 5 minutes, i.e. "5:00".
		Game.PlayScreen.timeLimit = 40 * 60;
	}

	public TournamentScreen(){
		Game.PlayScreen.timed = true;
		reset();
	}

	/**
	 * Puts the screen back on the intro for the saved field; game is cleared so isMatchOver is false
	 * until a key starts a new match.
	 */
	private void reset(){
		Game.PlayScreen.timed = true;
		this.state = 1;
		this.resultShown = false;
		this.started = false;
		this.loaded = false;
		this.congratsImage = null;
		Util.GameSettings settings = Util.GameSettings.getInstance();
		this.fieldIndex = settings.getValue(1);
		// -1 means no saved progress, so play starts at field 0 with a fresh seed. Saving 0 makes
		// hasSavedProgress true from then on.
		if (this.fieldIndex == -1){
			this.fieldIndex = 0;
			this.seed = new Random().nextInt();
			settings.setValue(1, this.fieldIndex);
			settings.save();
		}
		// Each field fixes a game type and a time limit: 1440 ticks shows as 3:00 and 1200 as
		// 2:30. An index outside 0 to 4 keeps the previous values.
		switch (this.fieldIndex){
			case 0:
				Game.PlayScreen.gameType = 0;
				Game.PlayScreen.timeLimit = 1440;
				break;
			case 1:
				Game.PlayScreen.gameType = 2;
				Game.PlayScreen.timeLimit = 1440;
				break;
			case 2:
				Game.PlayScreen.gameType = 3;
				Game.PlayScreen.timeLimit = 1440;
				break;
			case 3:
				Game.PlayScreen.gameType = 2;
				Game.PlayScreen.timeLimit = 1200;
				break;
			case 4:
				Game.PlayScreen.gameType = 1;
				Game.PlayScreen.timeLimit = 1200;
				break;
		}
		// Dropping the game makes isMatchOver false, so the intro is drawn again until a key
		// starts a new match.
		this.game = null;
	}

	/**
	 * Keeps the same loaded PlayScreen, so no loading thread runs. resultShown is cleared so the
	 * next finish is scored.
	 */
	public final void restart(){
		resultShown = false;
		game.reset();
		paused = false;
	}

	private void startGame(){
		game = new Game.PlayScreen();
		gameListener = game;
		// Setup runs in run() on a low-priority thread, so rendering goes on showing the loading
		// dots meanwhile.
		Thread thread = new Thread(this);
		thread.setPriority(1);
		thread.start();
	}

	public static final boolean hasSavedProgress(){
		Util.GameSettings settings = Util.GameSettings.getInstance();
		return settings.getValue(1) != -1;
	}

	public static final void clearSavedProgress(){
		Util.GameSettings settings = Util.GameSettings.getInstance();
		settings.setValue(1, -1);
		settings.save();
	}

	public final void update(){
		// Until loading ends, or while paused, the game is not advanced; instead the caller's
		// thread sleeps 150 ms each call.
		if (loaded && !paused){
			game.update();
		}else{
			try{
				Thread.sleep(150L);
			}catch(InterruptedException e){
				//empty
			}
		}

		// A finished match is scored once, and only in state 1.
		if (isMatchOver() && state == 1 && !resultShown){
			won = false;
			if (game != null){
				// won takes the value of isTouchdown, and a true value advances the field.
				won = game.isTouchdown();
			}
			if (won){
				advanceField();

			}
			resultShown = true;
		}
	}

	private void advanceField(){
		Util.GameSettings settings = Util.GameSettings.getInstance();
		// The index stops at 5, which means all five fields are cleared.
		if (this.fieldIndex < 5){
			this.fieldIndex = this.fieldIndex + 1;
		}
		if (this.fieldIndex < 5){
			// Progress is stored only when it moves forward. After the fifth win (index 4 to 5),
			// slot 1 goes back to -1, so the next tournament starts fresh.
			if (this.fieldIndex > settings.getValue(1)){
				settings.setValue(1, this.fieldIndex);
				settings.save();
			}
		}else{
			settings.setValue(1, -1);
			settings.save();
		}
	}

	public final void render(Graphics graphics, int width, int height) {
		frameCount++;
		// Layers: the result overlay after a match, then the intro, loading or pause screen, and
		// otherwise the live game.
		if (isMatchOver()){ //if overlay is to be drawn
			graphics.drawImage(SplashScreen.logo, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0x666688);
			switch(state){
			case 0:
				graphics.drawString(" Play again ?", width >> 1, (height >> 1) +10, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("Yes", 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawString("No", width - 5, height - 5, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 1:
				if (won){
					// Index 5 occurs only after the final win: the screen is cleared to black, and
					// the congratulation image is loaded once after the game sprites are reset.
					if (this.fieldIndex == 5){
						graphics.setColor(0x00000000);
						graphics.fillRect(0, 0, width, height);
						graphics.setColor(0x666688);
						if (congratsImage == null){
							game.resetSprites();
							congratsImage = new Util.SpriteImage("/c");
						}
						congratsImage.draw(graphics, (width - congratsImage.getWidth()) >> 1, 8);
						graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
						Game.GameUtil.drawText(graphics, " Congratulations ", width >> 1, height - 45, Graphics.TOP | Graphics.HCENTER);
						graphics.setFont(Font.getDefaultFont());
						graphics.drawString("Again", 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
					}else{
						//field completed
						graphics.drawString("You've won", width >> 1, height >> 1, Graphics.TOP | Graphics.HCENTER);
						graphics.drawString("Continue to the", width >> 1, (height >> 1) +20, Graphics.TOP | Graphics.HCENTER);
						graphics.drawString("next stadium?", width >> 1, (height >> 1) +32, Graphics.TOP | Graphics.HCENTER);
						graphics.drawString("Proceed", 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
					}
				}else{
					//you've lost text
					graphics.drawString("You've lost!", width >> 1, height >> 1, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("Restart", 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
				}
				graphics.drawString("Menu", width - 5, height - 5, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			}


		}else if ((!loaded) || (paused)){
			graphics.drawImage(SplashScreen.logo, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0x666688);

			// Until the first key, the intro for the current gameType is shown.
			if (!started){
				if (this.state == 1){
					graphics.drawString("Tournament", width >> 1, (height >> 1) -80, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString(" Field " + (this.fieldIndex + 1), width >> 1, (height >> 1) -70, Graphics.TOP | Graphics.HCENTER);
				}
				drawIntro(graphics, width, height, Game.PlayScreen.gameType);
				// (frameCount >> 1) & 1 blinks the prompt: on for two frames, off for two.
				if (((frameCount>>1) & 1) == 1){
					graphics.drawString("press any key to start", width >> 1, height - 3, Graphics.BOTTOM | Graphics.HCENTER);
				}
			}else{
				if (game != null){
					if (!loaded){
						StringBuffer buffer = new StringBuffer();
						// frameCount & 3 cycles the dots through 0, 1, 2 and 3.
						for (int i =0; i< (frameCount & 3); i++){
							buffer.append(" .");
						}
						graphics.drawString("loading" + buffer, 5, height - 5, Graphics.BOTTOM | Graphics.LEFT);
						return;
					}
					if (paused){
						graphics.drawString("paused", width >> 1, height >> 1, Graphics.TOP | Graphics.HCENTER);
						if (((frameCount>>1) & 1) == 1){
							graphics.drawString("press any key", width >> 1, height - 3, Graphics.BOTTOM | Graphics.HCENTER);
						}
					}
				}
			}
		}else{
			game.render(graphics, width, height);
			// The menu icon is drawn in the bottom-left corner over the game picture.
			menuImage.draw(graphics, 2, height - 2 - menuImage.getHeight());
		}
	}

	private static void drawIntro(Graphics graphics, int width, int height, int gameType){
		int line;
		// Weather lines are drawn 12 px apart, starting 45 px above the centre; afterwards line
		// equals the number of lines.
		for (line =0; line < weatherLines[gameType].length; line++){
			graphics.drawString(weatherLines[gameType][line] , width >> 1, (height >> 1) + line * 12- 45, Graphics.TOP | Graphics.HCENTER);
		}
		// The clock runs 8 ticks a second: the minutes part divides by 480, and the seconds are the
		// remainder over 8. For 1200: 1200/480 = 2 and 240/8 = 30, so the text reads "2:30".
		int minutes = Game.PlayScreen.timeLimit / 480;
		int seconds = (Game.PlayScreen.timeLimit % 480) / 8;
		// ++line places the time on row n + 1 and the next text on row n + 2. Seconds under 10 are
		// zero-padded, e.g. 5 becomes "05".
		graphics.drawString("You have " + minutes + ":" + ((seconds < 10) ? "0" : "") + seconds + " ", width >> 1, (height >> 1) + ((++line) * 12) -38, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("to score a touchdown", width >> 1, (height >> 1) + ((++line) * 12) -38, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * A match counts as over only when a game exists and it reports quitting.
	 */
	public final boolean isMatchOver(){
		if (game != null){
			return game.isQuitting();
		}
		return false;
	}

	public final boolean handleKey(int keyCode, int gameKey, int eventType){
		// Any press unpauses the game, and the key is still processed below.
		if (paused && eventType == 0){
			paused = false;
		}

		// The first press starts loading; every key is consumed, returning true, until loading
		// ends.
		if (!started){
			if (eventType == 0){
				started = true;
				startGame();
			}
			return true;
		}
		if (!loaded){
			return true;
		}
		// Keys not listed below stay -1. Star, 0 and pound become 5 to 7; digits 1, 3, 7 and 9
		// become 1000 to 1003; left, right, up and down become 2, 3, 0 and 1; fire becomes 4.
		int wrappedKey = -1;
		// Any event type other than 0 is passed on as 1.
		int wrappedType = eventType == 0 ? 0 : 1;
		// After a match, a right soft press returns false so the caller can leave; during play the
		// key goes to the game as 101.
		if (keyCode == -7){ //right soft key
			if (isMatchOver() && eventType == 0){
				return false;
			}
			wrappedKey = 101;
		}else if (keyCode == -6){
			//left soft key
			if (isMatchOver() && eventType == 0){
				// In state 1, a win moves on to the next field's intro and a loss replays the same
				// field.
				if (state == 1){
					//proceed or restart
					if (won){
						reset();
					}else{
						restart();
					}
				}else if (state == 0){
					restart();
				}
				return true;
			}
			wrappedKey = 100;
		}else if (keyCode == Canvas.KEY_STAR){
			wrappedKey = 5;
		}else if (keyCode == Canvas.KEY_NUM0){
			wrappedKey = 6;
		}else if (keyCode == Canvas.KEY_POUND){
			wrappedKey = 7;
		}else if (keyCode == Canvas.KEY_NUM1){
			wrappedKey = 1000;
		}else if (keyCode == Canvas.KEY_NUM3){
			wrappedKey = 1001;
		}else if (keyCode == Canvas.KEY_NUM7){
			wrappedKey = 1002;
		}else if (keyCode == Canvas.KEY_NUM9){
			wrappedKey = 1003;
		}else if (gameKey == Canvas.LEFT){
			wrappedKey = 2;
		}else if (gameKey == Canvas.RIGHT){
			wrappedKey = 3;
		}else if (gameKey == Canvas.UP){
			wrappedKey = 0;
		}else if (gameKey == Canvas.DOWN){
			wrappedKey = 1;
		}else if (gameKey == Canvas.FIRE){
			wrappedKey = 4;
		}
		if (gameListener != null){
			return gameListener.handleInput(wrappedKey, wrappedType);
		}
		return false;
	}

	public final void pause(){
		paused = true;
	}

	/**
	 * Loads game resources.
	 */
	public final void run() {
		try {
			// The same seed always gives the same Random sequence, so with seed 0 every setup
			// draws the same values.
			Random random = new Random(seed);
			game.setup(random, 123);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try{
			// The loading screen stays up for at least one second, and loaded is set even if setup
			// threw.
			Thread.sleep(1000L);
		}catch(InterruptedException e){
			//empty
		}

		loaded = true;
	}
}
