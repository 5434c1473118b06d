/*
 * Holds the upper-case text for menus, option screens, result screens and help pages as public
 * static String fields that other classes read directly. There are no methods, so nothing here
 * formats or looks up text; where a label is built from parts, the caller joins them. The fields
 * are not final, so any code may replace a string at run time, and every later read sees the new
 * value. Embedded "\n" characters mark line breaks inside the longer texts, and "\n\n" leaves a
 * blank line between paragraphs.
 */
package com.gartalin.esoccer;

public final class Strings {
	/**
	 * Mode and menu names are bare words with no key hints; labels that name a key, such as the
	 * soft-key ones further down, carry that key in brackets.
	 */
	public static String friendlyMode = "FRIENDLY";
	public static String practiceMode = "PRACTICE";
	public static String optionsMenu = "OPTIONS";
	public static String instructionsMenu = "INSTRUCTIONS";
	public static String aboutMenu = "ABOUT";
	public static String exitLabel = "EXIT";
	public static String soundLabel = "SOUND";
	public static String continueLabel = "CONTINUE";
	public static String builtinSetLabel = "BUILTIN";
	public static String substituteTitle = "SUBSTITUTE";
	/**
	 * The skills list is split over two strings, one line of text each, and it names the skills in
	 * the same order that TableRow draws its seven skill bars.
	 */
	public static String skillsLine1 = "SKILLS: CONTROL, SPEED, SHOOT,";
	public static String skillsLine2 = "PASS, STAMINA, STRENGTH, JUMP";
	public static String yourTeamLabel = "YOUR TEAM";
	public static String opponentLabel = "OPPONENT";
	public static String gameMenuTitle = "GAME MENU";
	public static String backToGameLabel = "BACK TO GAME";
	public static String tacticsLabel = "TACTICS";
	public static String exitGameLabel = "EXIT GAME";
	public static String substitutionsTitle = "SUBSTITUTIONS";
	public static String lineupLabel = "LINEUP";
	public static String resultsTitle = "RESULTS";
	public static String quickStartLabel = "QUICK START";
	public static String quitPrompt = "ARE YOU SURE?";
	public static String tournamentWinnerTitle = "TOURNAMENT WINNER";
	public static String leagueWinnerTitle = "LEAGUE WINNER";
	public static String cupWinnerTitle = "CUP WINNER";
	public static String selectTeamPrompt = "SELECT YOUR TEAM";
	public static String prevLabel = "PREV";
	public static String nextLabel = "NEXT";
	public static String randomLabel = "RANDOM";
	public static String selectOpponentPrompt = "SELECT YOUR OPPONENT";
	public static String mainLabel = "MAIN";
	public static String quarterFinalsTitle = "QUARTER FINALS";
	public static String semiFinalsTitle = "SEMI FINALS";
	public static String finalTitle = "FINAL";
	public static String nextRoundLabel =

			"NEXT ROUND";
	public static String redVsBlueLabel = "RED VS BLUE";
	public static String penaltiesLabel = "PENALTIES";
	public static String soundPromptText = "ADJUST MENU AND GAME SOUND SETTINGS UNDER OPTIONS SFX.";
	public static String onLabel = "ON";
	public static String offLabel = "OFF";
	public static String gfxLabel = "GFX";
	public static String sfxLabel = "SFX";
	public static String gameLabel = "GAME";
	public static String controlsLabel = "CONTROLS";
	public static String yesLabel = "YES";
	public static String noLabel = "NO";
	/**
	 * The bracketed key is part of the label text itself, so home and back both show "*" to the
	 * player.
	 */
	public static String selectSoftkeyLabel = "SELECT (#)";
	public static String homeSoftkeyLabel = "HOME (*)";
	public static String backSoftkeyLabel = "BACK (*)";
	public static String playAgainLabel = "PLAY AGAIN";
	public static String nextGroupLabel = "NEXT GROUP";
	public static String prevGroupLabel = "PREV GROUP";
	/**
	 * groupPrefix ends with a space and tableSuffix starts with one, so text joined between them
	 * needs no spaces of its own: "GROUP " + "A" + " TABLE" gives "GROUP A TABLE".
	 */
	public static String groupPrefix = "GROUP ";
	public static String tableSuffix = " TABLE";
	public static String topLabel = "TOP";
	public static String bottomLabel = "BOTTOM";
	/**
	 * Each of the three result texts has three lines split by "\n", and its first line is a short
	 * headline.
	 */
	public static String goldCupText =

			"CONGRATULATIONS!\nYOU FINISHED FIRST IN GREAT STYLE\nAND EARNED A GOLD CUP.";
	public static String silverMedalText =

			"WELL DONE!\nYOU FINISHED RUNNER-UP AND\nEARNED A SILVER MEDAL.";
	public static String commiserationText =

			"SORRY.\nYOU DIDN'T QUITE MAKE IT.\nBETTER LUCK NEXT TIME!";
	public static String saveLabel = "SAVE";
	/**
	 * randomOption has the same text as randomLabel but is a separate field, so replacing one
	 * leaves the other unchanged.
	 */
	public static String randomOption = "RANDOM";
	public static String defaultLabel = "DEFAULT";
	public static String gameOptionsTitle = "GAME OPTIONS";
	public static String cpuTacticsLabel = "CPU TACTICS";
	public static String replayLabel = "REPLAY";
	public static String gameLengthLabel = "GAME LENGTH";
	public static String difficultyLabel = "DIFFICULTY";
	public static String normalLabel = "NORMAL";
	public static String hardLabel = "HARD";
	public static String windLabel = "WIND";
	public static String sfxOptionsTitle = "SFX OPTIONS";
	public static String gameBuzzLabel = "GAME BUZZ";
	public static String gameSfxLabel = "GAME SFX";
	public static String menuMusicLabel = "MENU MUSIC";
	public static String gfxOptionsTitle = "GFX OPTIONS";
	public static String graphicsLabel = "GRAPHICS";
	public static String smallLabel = "SMALL";
	public static String mediumLabel = "MEDIUM";
	public static String pitchLabel = "PITCH";
	public static String checkedLabel = "CHECKED";
	public static String verticalLabel = "VERTICAL";
	public static String horizontalLabel = "HORIZONTAL";
	public static String lightLabel = "LIGHT";
	public static String darkLabel = "DARK";
	public static String controlsOptionsTitle = "CONTROLS OPTIONS";
	public static String typeLabel = "TYPE";
	public static String fourWayLabel = "4 WAY";
	public static String eightWayLabel = "8 WAY";
	public static String joystickLabel = "JOYSTICK";
	public static String releaseAsFireLabel = "RELEASE AS FIRE";
	/**
	 * Every piece joined with + is a literal, so Java folds the whole sum into one constant string
	 * at compile time. The "\n\n" pairs split it into four paragraphs.
	 */
	public static String quickStartText =

			"WELCOME TO ESSENTIAL SOCCER - THE MOBILE SOCCER GAME WITH"
					+

					" SIMPLE AND UNIQUE CONTROLS.\n\n"
					+ "USE 1 AS LEFT, 2 AS RIGHT, 3 AS UP AND 6 AS DOWN."
					+

					" RELEASE AND PRESS FAST AGAIN TO PASS, TACKLE OR HEAD."
					+

					" RELEASE AND WAIT TO SHOOT.\n\n"
					+

					"CHANGE CONTROL TYPE TO 8-WAY OR D-PAD UNDER OPTIONS.\n\n"
					+

					"USE NUMBER KEYS OR D-PAD FOR MENU NAVIGATION.";
	/**
	 * Its leading "\n" starts it on a new line when it follows other text.
	 */
	public static String dontShowHint =

			"\nSELECT \"DON'T SHOW\" TO SKIP QUICK START"
					+ " NEXT TIME YOU PLAY.";
	/**
	 * Each of the five paragraphs opens with a heading line, such as "4-WAY" or "D-PAD", ended by
	 * "\n", followed by its body. Paragraphs are separated by "\n\n".
	 */
	public static String controlsHelpText =

			"4-WAY\nUSE 1 (LEFT), 2 (RIGHT), 3 (UP) AND 6 (DOWN) TO"
					+ " RUN."
					+ " COMBINE TO RUN DIAGONALLY.\n\n"
					+ "D-PAD\nUSE D-PAD TO MOVE\n\n"
					+ "8-WAY\nUSE 1 (UP LEFT), 2 (UP), 3 (UP RIGHT), 4 (LEFT),"
					+ " 6 (RIGHT), 7 (DOWN LEFT), 8 (DOWN) AND 9 (DOWN RIGHT)"
					+ " KEYS TO RUN.\n\n"
					+ "RELEASE TO SHOOT\nRELEASE AND"
					+ " PRESS FAST AGAIN TO PASS, TACKLE OR HEAD."
					+ " RELEASE AND WAIT TO SHOOT.\n\n"
					+ "FIRE TO SHOOT\nPRESS 5, #, * OR FIRE ON"
					+ " D-PAD TO PASSm TACKLE OR HEAD. PRESS AND HOLD TO SHOOT.";
	/**
	 * Uses the same heading-then-body layout as controlsHelpText, with two sections, PAUSE and
	 * REPLAY.
	 */
	public static String pauseReplayHelpText =

			"PAUSE\nPRESS RIGHT SOFT BUTTON WHEN BALL IS OUT OF PLAY TO"
					+ " PAUSE. WHEN THE MATCH IS PAUSED PRESS LEFT SOFT"
					+ " BUTTON TO ENTER SUBSTITUTION MODE AND RIGHT SOFT"
					+ " BUTTON TO RETURN TO THE MATCH.\n\n"
					+ "REPLAY\nPRESS RIGHT SOFT BUTTON AFTER A GOAL TO"
					+ " REPLAY THE LAST SECONDS. PRESS RIGHT SOFT BUTTON"
					+ " FOR SLOW MOTION AND AGAIN FOR NORMAL SPEED.";
	/**
	 * Static fields initialise in text order, so this copies the value instructionsMenu already
	 * holds, "INSTRUCTIONS". Assigning instructionsMenu later does not change instructionsTitle.
	 */
	public static String instructionsTitle = Strings.instructionsMenu;
}
