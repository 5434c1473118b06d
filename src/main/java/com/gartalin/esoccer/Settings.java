package com.gartalin.esoccer;

/**
 * The options, counters and record-store names shared by the menus and the match. SoccerClient
 * loads and saves the options and counters in one record of storeName.
 */
public final class Settings {
	public static final String storeName = "esoccer-settings";
	public static final String progressRecord = "esoccer-progress";
	public static final String recordPrefix = "esoccer-teams";
	public static final String homeFileSuffix = "-1";
	public static final String awayFileSuffix = "-2";
	public static String defaultUrl = "http://";
	public static String saveSlot1Label = "TEAM SET 1";
	public static String saveSlot2Label = "TEAM SET 2";

	/**
	 * -1 until a graphics size is chosen; SquadScreen.initialize then picks one by the screen width.
	 */
	public static int graphicsSize = -1;
	public static int pitchStyle = 0;
	public static boolean soundOn = false;
	public static boolean menuMusic = true;
	public static boolean gameSfx = true;
	public static boolean gameBuzz = true;
	public static int difficulty = 0;
	/**
	 * 1, 3 or 5; the match divides by a value derived from it.
	 */
	public static int matchLength = 3;
	public static boolean replay = true;
	public static boolean randomFormation = false;
	public static boolean wind = false;
	/**
	 * 2, 3 or 4, the key modes MatchCanvas.readInput knows.
	 */
	public static int controlMode = 2;
	public static boolean releaseAsFire = true;
	public static boolean showIntro = true;

	public static int teamSet = 0;
	public static int teamSet1Count = 0;
	public static int teamSet2Count = 0;
	public static int winsLeague = 0;
	public static int winsCup = 0;
	public static int winsCustom = 0;
	public static int lossesLeague = 0;
	public static int lossesCup = 0;
	public static int lossesCustom = 0;
}
