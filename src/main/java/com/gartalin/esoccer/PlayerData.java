package com.gartalin.esoccer;

/**
 * One team of a team set, as /txt-teams.txt or a custom set describes it, with its squad once
 * SquadScreen.loadSquad has attached one. flags: 1 the user's team, 2 a picked opponent, 4 a
 * mark used while a tournament draws its groups.
 */
public final class PlayerData {
	public String name;
	public String coachName;
	/**
	 * 1 or more; lower is stronger.
	 */
	public int rating;
	public int formationId;
	public int primaryColor;
	public int secondaryColor;
	public int accentColor;
	public int keeperColor;
	public int contrastPrimary;
	public int contrastSecondary;
	public int contrastAccent;
	public int contrastKeeper;
	public int flags;
	public int index;
	public PlayerRecord[] starters;
	public PlayerRecord[] subs;
}
