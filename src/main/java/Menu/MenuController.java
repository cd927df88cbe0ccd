/*
 * Drives the menu flow as a state machine keyed by integer screen ids. buildScreen(id) creates the
 * menu, text list or stadium chooser for an id, attaches its left and right commands, and records
 * the id in pendingScreen. commandAction turns the pressed command and the current selection into
 * goTo(pendingScreen, choice), which picks the next id, builds that screen and shows it.
 * homeScreen remembers which menu, main (3) or in-game (4), Back returns to. Ids 1 and 2 hand the
 * display to the SplashScreen switcher, with id 1 also activating it with the chosen options.
 */
package Menu;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.iMidlet;

public final class MenuController implements CommandListener {
	/**
	 * The menu id that Back returns to; it is 0 only until the constructor's first goTo ends, then
	 * 3 or 4.
	 */
	private int homeScreen = 0;
	private boolean busy = false;
	/**
	 * The id most recently passed to buildScreen, which commandAction treats as the screen the
	 * command came from.
	 */
	private int pendingScreen;
	/**
	 * The last row picked on the main or game menu; it is static and is reused as the starting
	 * highlight when either menu is rebuilt.
	 */
	private static int lastChoice = 0;
	private IconMenu optionMenu;
	private ItemList textScreen;
	private ItemList stadiumScreen;
	private GameOptions options = new GameOptions();
	private SplashScreen switcher = new SplashScreen(this);
	private Screen activeScreen;
	private Display display;
	private MIDlet midlet;

	public final void commandAction(Command command, Displayable displayable) {
		// Priority 99 marks the left command built in buildScreen (Back, No or Exit), so it
		// arrives in goTo as choice 99.
		if (command.getPriority() == 99) {
			goTo(pendingScreen, 99);
			return;
		}
		int choice = 0;
		if (optionMenu != null) {
			int selected = optionMenu.getSelected();
			// Only the two top menus remember their row; on other menu screens the row is passed
			// on without being stored.
			if (pendingScreen == 3 || pendingScreen == 4) {
				lastChoice = selected;
			}
			goTo(pendingScreen, selected);
			return;
		}

		if (stadiumScreen != null) {
			if (pendingScreen == 7) {
				// On the stadium screen the choice is the ChoiceItem row, 0 to 3; for other ids
				// held in stadiumScreen it stays 0.
				choice += ((ChoiceItem) stadiumScreen.getItem(0)).getSelected();
			}
			goTo(pendingScreen, choice);
			return;
		}

		// Text screens pass the command priority, so Ok, Yes or Start arrives as 13.
		goTo(pendingScreen, command.getPriority());
	}

	public final void goTo(int screen, int choice) {
		// A goTo that arrives while another is still running is dropped, not queued.
		if (busy) {
			return;
		}
		busy = true;
		// Clearing these references lets buildScreen choose activeScreen by which of them it set.
		activeScreen = null;
		optionMenu = null;
		stadiumScreen = null;
		textScreen = null;
		//"Back" on any screen but the two menus returns to the current menu
		if ((choice == 99) && (screen != 4) && (screen != 3)) {
			reshow();
			// This path shows the rebuilt home menu and returns before the switch and the shared
			// show at the end.
			this.getActiveScreen().show(this.display);
			busy = false;
			return;
		}
		// Each case builds the next screen, and the show after the switch displays it.
		switch (screen) {
		case 0:
			buildScreen(2);
			break;
		case 1:
			// Choice 0 opens the game menu and choice 1 opens the main menu.
			if (choice == 0) {
				buildScreen(4);
			}
			if (choice == 1) {
				buildScreen(3);
			}
			break;
		case 2:
			buildScreen(3);
			break;
		case 3: //main menu
			switch (choice) {
			case 0: 	//quickstart
				buildScreen(1);
				// -1 asks for a randomly chosen stadium.
				options.option = -1;
				switcher.switchTo(options); //playing quickstart
				break;
			case 1: //single game
				buildScreen(7);
				break;
			case 2: //tournament
				// With no saved tournament progress, the intro (9) is shown; otherwise the
				// continue/new menu (8) is shown.
				if (!TournamentScreen.hasSavedProgress()){
					buildScreen(9);
				}else{
					buildScreen(8);
				}
				break;
			case 3: //jerry's records
				buildScreen(14);
				break;
			case 4: //help
				buildScreen(5);
				break;
			case 5: //about
				buildScreen(6);
				break;
			case 6: //sound
				buildScreen(10);
				break;
			case 7:
			// On screen 3, choice 99 comes from the Exit command, because the Back shortcut above
			// skips ids 3 and 4; it leads to the End game? prompt.
			case 99:
				buildScreen(12);
				break;
			}
			// Marks the main menu as the Back target.
			homeScreen = 3;
			break;
		case 4: //game menu
			switch (choice) {
			case 0:
				buildScreen(1);
				break;
			case 1:
				buildScreen(1);
				// Restart passes option 5 to the switcher along with activating it.
				options.option = 5;
				switcher.switchTo(options);
				break;
			case 2:
				buildScreen(5);
				break;
			case 3:
				buildScreen(6);
				break;
			case 4:
				buildScreen(10);
				break;
			case 5:
			// Back on the game menu asks whether to quit the match.
			case 99:
				buildScreen(13);
				break;
			}
			homeScreen = 4;
			break;
		case 5:
		case 6:
		case 14:
			// Ok on Help, About or Records returns to the home menu; Back was already handled
			// above.
			reshow();
			break;
		case 12:
			//exit game
			iMidlet.exit();
			return;
		case 7: //stadium chosen
			// Rows 0 to 3 map to the same option numbers; any other choice leaves options.option
			// as it was.
			switch (choice){
			case 0:
				options.option = 0;
			break;
			case 1:
				options.option = 1;
			break;
			case 2:
				options.option = 2;
			break;
			case 3:
				options.option = 3;
			break;
			}
			buildScreen(1);
			switcher.switchTo(options);
			break;
		case 10: //sound
			Util.GameSettings settings = Util.GameSettings.getInstance();
			// Choice 0 (On) stores 0, and any other choice stores 1 in setting 0.
			settings.setValue(0, (choice == 0) ? 0 : 1); //1 = no music
			settings.save();
			reshow();
			// The value just saved decides whether music stops or the theme starts.
			if (settings.getValue(0) == 1){
				Util.SoundManager.getInstance().stopAll();
			}else{
				Util.SoundManager.getInstance().playTheme();
			}
			break;
		case 9: //tournament intro
			// Both tournament paths, 8 and 9, pass option 4 to the switcher.
			options.option = 4;
			buildScreen(1);
			switcher.switchTo(options);
			break;
			case 8: //tournament continue or new
				// Choice 1 (new) wipes saved progress and shows the intro; choice 0 (continue)
				// goes straight to the match with the saved field.
				if (choice == 1){
					//if clicked new
					TournamentScreen.clearSavedProgress();
					buildScreen(9);
					break;
				}
				options.option = 4;
				buildScreen(1);
				switcher.switchTo(options);
				break;
		case 13: //quit match
			// Quitting disposes the match and rebuilds the main menu; the shared show below then
			// repeats the show with the same screen.
			switcher.dispose();
			buildScreen(3);
			this.getActiveScreen().show(this.display);
			break;
		}
		this.getActiveScreen().show(this.display);
		// The constructor's goTo(0, 0) sets no home, so this makes the main menu the first Back
		// target.
		if (homeScreen == 0) {
			homeScreen = 3;
		}
		busy = false;
	}

	/**
	 * Rebuilds whichever menu is currently home.
	 */
	private void reshow() {
		buildScreen(homeScreen);
	}

	public MenuController(Display display, MIDlet midlet) {
		this.display = display;
		this.midlet = midlet;
		// The first call builds id 2, which shows the switcher without activating it.
		goTo(0, 0);
	}

	/**
	 * Builds the screen for an id and sets exactly one of optionMenu, textScreen or stadiumScreen.
	 * Ids 1 and 2 return early with the switcher, so they get no commands.
	 */
	private Screen buildScreen(int screen) {
		pendingScreen = screen;
		String leftLabel = null;
		String rightLabel = null;
		boolean hasRight = false;
		switch (screen) {
		case 1:
			// Id 1 activates the switcher and silences the menu theme before the game takes over.
			switcher.activate();
			Util.SoundManager.getInstance().stopAll();
			activeScreen = switcher;
			return activeScreen;
		case 2:
			switcher.deactivate();
			activeScreen = switcher;
			return activeScreen;
		case 3:
			optionMenu = new IconMenu("Main menu", 0, new String[]{
					"Quick start",
					"Single game",
					"Tournament",
					"Jerry's records",
					"Help",
					"About",
					"Sound" }, null);
			// Restores the row last picked, e.g. Help (4) stays highlighted after returning from
			// the help text.
			optionMenu.setSelected(lastChoice, true);
			leftLabel = "Exit";
			Util.SoundManager.getInstance().playTheme();
			break;
		case 4:
			optionMenu = new IconMenu("Game menu", 0, new String[]{
					"continue",
					"restart",
					"help",
					"about",
					"sound"},
					null);
			// The game menu shares lastChoice with the main menu, so a row index carries over
			// between them.
			optionMenu.setSelected(lastChoice, true);
			Util.SoundManager.getInstance().playTheme();
			break;
		case 5:
		case 6:
		case 14:
			if (screen == 5){
				textScreen = new ItemList("Help");
				textScreen.addText("Quickstart – play single game on a randomly chosen stadium \n\nSingle game – choose a stadium, play single game  \n\nTournament  \nYou will play 5 games in the stadiums where Jerry Rice played. In each game your goal is to bring your team back from the jaws of defeat and score a touchdown before time is up. Each stadium will offer its own specific weather conditions which affect players speed and passing precision. \n\nWeather conditions:\n\nSeattle\nSeattle has a domed stadium so weather will not affect play. \n\nDenver\nPossiblity of a blizzard today! Catching passes is challenging and your running backs will be slower. \n\nSan Francisco\nA chance of rain today. Your receivers may have trouble holding on to the ball. \n\nOakland\nIt’s a scorcher and with the blistering heat, your running game will be less effective. \n\nControls \n5 - snap \n1, 2, 3, 4, 6, 7, 8, 9  and joystick – player movement. \n*, 0, # - pass to open player \nfire, 5 - Flip side when selecting play from the playbook");
			}else if (screen == 6){
				textScreen = new ItemList("About");
				textScreen.addText("Copyright 'Northwind Wireless' 2006.\n\nPublished by Northwind Wireless and Bluefield Studio.\n\nDeveloped by Kestrel Soft for Bluefield Studio.");
			}else{
				textScreen = new ItemList("Jerry Rice Records");

				// Only the first row of the table read from the resource is shown, one text entry
				// per cell.
				String[][] data = Util.ResourceReader.readTableWithSeparators("/jr", '\n', '$');
				String[] content = data[0];
				for (int i =0; i< content.length; i++){
					textScreen.addText(content[i]);
				}
			}
			break;
		case 13:
		case 12:
			ItemList item = new ItemList("");
			String text = "";
			// Ids 12 and 13 share one No/Yes layout and differ only in the question.
			if (screen == 13) {
				text = "Quit match?";
			}else if (screen == 12) {
				text = "End game?";
			}
			item.addText(text);
			textScreen = item;
			leftLabel = "No";
			hasRight = true;
			rightLabel = "Yes";
			break;
		case 7:
			stadiumScreen = new ItemList("Stadium");
			// The row order matches option numbers 0 to 3, which goTo case 7 uses.
			ChoiceItem choiceItem = new ChoiceItem("", 0);
			choiceItem.addItem("Seattle", null);
			choiceItem.addItem("Denver", null);
			choiceItem.addItem("San Francisco", null);
			choiceItem.addItem("Oakland", null);
			choiceItem.setSelected(0, true);
			stadiumScreen.addItem(choiceItem);
			// The stadium screen gets a default Ok command beside Back.
			hasRight = true;
			break;
		case 8:
			optionMenu = new IconMenu("Game menu", 0,
					new String[]{
							"continue",
							"new"}, null);
			// Id 8 has no right command; the menu selection supplies the choice.
			break;
		case 9:
			textScreen = new ItemList("Tournament");
			String[] strings = new String[]{				
					"You will play 5 games in the stadiums where Jerry Rice played. In each game your goal is to bring your team back from the jaws of defeat and score a touchdown before time is up. Each stadium will offer its own specific weather conditions which affect players speed and passing precision."
			};
			for (int i = 0; i < strings.length; i++){
				textScreen.addText(strings[i]);
			}
			hasRight = true;
			rightLabel = "Start";
			break;
		case 10:
			optionMenu = new IconMenu("Sound", 0,
					new String[]{
					"On",
					"Off"},
					null);
			Util.GameSettings settings = Util.GameSettings.getInstance();
			int currentValue = settings.getValue(0);
			// Highlights the current sound setting: stored 0 selects On, and anything else selects
			// Off.
			optionMenu.setSelected((currentValue == 0) ? 0 : 1, true);
			break;
		}
		// optionMenu wins over textScreen, which wins over stadiumScreen; because goTo cleared all
		// three, only the one built here is set.
		if (optionMenu != null) {
			this.activeScreen = optionMenu;
		} else if (textScreen != null) {
			this.activeScreen = textScreen;
		} else {
			this.activeScreen = stadiumScreen;
		}
		if (leftLabel == null) {
			leftLabel = "Back";
		}
		// commandAction tests for priority 99 to recognise this left command; the right command
		// uses 13.
		Command command = new Command(leftLabel, Command.BACK, 99);
		this.activeScreen.addCommand(command);
		if (hasRight) {
			if (rightLabel == null) {
				rightLabel = "Ok";
			}
			command = new Command(rightLabel, Command.SCREEN, 13);
			this.activeScreen.addCommand(command);
		}
		this.activeScreen.setCommandListener(this);
		return activeScreen;
	}

	public final Screen getActiveScreen() {
		return activeScreen;
	}
}
