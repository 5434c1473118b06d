package com.gartalin.esoccer;

/**
 *
 * Objets de la classe Fixture
 *
 * Une rencontre sportive entre 2 équipes adverses
 *
 **/
public final class Fixture
{
	/**
	 * Team fields are indices into the PlayerData array, not identifiers.
	 */
	public int homeTeam = 0;
	public int homeScore = 0;
	public int awayTeam = 0;
	public int awayScore = 0;
}
