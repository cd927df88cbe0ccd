package Menu;

/**
 * The match MenuController asks SplashScreen.switchTo for: -1 a random stadium, 0..3 a stadium,
 * 4 the tournament, 5 a restart of the current match.
 */
final class GameOptions {
	/**
	 * Left unset it is 0, which is the first stadium and not a random one.
	 */
	int option;
}
