/*
 * Plain mutable holder of a slot, a team, wins, draws and goal counts.
 */
package com.gartalin.esoccer;

public final class StatBlock {
	public int slot;
	public int team;
	public int wins;
	public int draws;
	public int goalsFor;
	public int goalsAgainst;
}
