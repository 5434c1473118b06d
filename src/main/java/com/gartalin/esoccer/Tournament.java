/*
 * Holds the state of one competition, chosen by type: 0 and 1 are a single match, 2 is a
 * home-and-away league, 3 is a sixteen-team knockout cup, and 4 is four groups of four followed by
 * a knockout. The current fixtures live in matches and the tables in groups. init sizes these
 * arrays, and assignTeams fills the tables or the single fixture from the PlayerData flag bits.
 * Each call to nextRound then builds the next pairings and simulates every match not involving the
 * team with bit 0x01, and updateStandings folds the scores into the tables. The teams array passed
 * in is read, and its bit 0x04 is set and cleared as a temporary draw mark. Random numbers come
 * from the current SquadScreen, and the static substitution counters are reset at each round.
 */
package com.gartalin.esoccer;

import app.ui.ScreenCanvas;

/**
 *
 * Objets de la classe Tournament
 *
 * Un tournoi
 *
 **/
public final class Tournament
{
	// Le type du tournoi
	public int type = 0;
	public String typeName = null;
	// Le nombre d'équipe engagé au départ
	public int teamCount = 0;
	// Le nombre de rencontres au premier Round
	public int matchCount = 0;
	/**
	 * Only the first matchCount entries are live in a round; cup and tournament keep eight entries
	 * and shrink matchCount as rounds pass.
	 */
	public Fixture[] matches = null;
	/**
	 * Index in matches of the fixture holding a team with bit 0x01, set by nextRound; it is left
	 * unchanged when no such fixture exists, for instance once that team is knocked out.
	 */
	public int userMatch = 0;
	/**
	 * Each StatBlock holds a team's slot in its group, its index, and its wins, draws, goals for
	 * and goals against.
	 */
	public StatBlock[][] groups = null;
	/**
	 * Row of groups that holds the team with bit 0x01, set only by assignTeams for type 4.
	 */
	public int userGroup = 0;
	/**
	 * Set to 3 for league and group play and 0 otherwise; the table sort in updateStandings counts
	 * 3 per win on its own.
	 */
	public int pointsPerWin = 0;
	public int originX = 0;
	public int delay = 0;
	/**
	 * Counts rounds already drawn: nextRound increments it before building pairings, so the first
	 * round played is 1.
	 */
	public int round = 0;
	/**
	 * Compared against round by hasRoundsLeft; a twelve-team league gives 2 * 11 = 22.
	 */
	private int totalRounds = 0;
	public int seed = 0;
	/**
	 *
	 * Constructeur
	 *
	 *
	 **/
	public Tournament(int type)
	{
		this.type = type;
		init(0);
	}
	/**
	 * The current screen must be a SquadScreen or the cast throws ClassCastException; the argument
	 * is passed on as the bound for randomBelow.
	 */
	private static int nextRandom(int digits)
	{
		return ((SquadScreen) ScreenCanvas.getCurrent()).randomBelow(digits);
	}
	private void resetScores()
	{
		// Clears every entry of matches, not only the first matchCount.
		for (int f = 0; f < matches.length; f++)
		{
			matches[f].homeScore = 0;
			matches[f].awayScore = 0;
		}
	}
	/**
	 *
	 * void init()
	 *
	 *
	 **/
	public final void init(int seed)
	{
		this.seed = seed;
		// substitutions is static, so every init replaces the rows for all instances.
		for (int f = 0; f < substitutions.length; f++)
		{
			substitutions[f] = new int[2];
		}
		// Variantes
		switch(type)
		{
			// Single-match modes share one fixture, and nextRound never advances round for them.
			case 0:
			case 1:
				if (type == 0)
				{
					typeName = "FRIENDLY";
				}
				else
				{
					typeName = "PRACTICE";
				}
				teamCount = 2;
				matchCount = 1;
				matches = new Fixture[matchCount];
				userMatch = 0;
				delay = 20;
				round = 0;
				totalRounds = 1;
				pointsPerWin = 0;
				break;
			case 2:
				typeName = "LEAGUE";
				// A league size chosen earlier through setTeamCount survives a later init; only a
				// zero count falls back to 12.
				if (teamCount == 0)
				{
					teamCount = 12;
				}
				// Each round pairs every team once, so teamCount must be even; 12 teams give 6
				// matches.
				matchCount = teamCount >> 1;
				matches = new Fixture[matchCount];
				userMatch = 0;
				groups = new StatBlock[1][teamCount];
				userGroup = 0;
				delay = 20;
				round = 0;
				// Double round robin: each team meets the other teamCount-1 teams twice, for
				// example 2 * 11 = 22 rounds.
				totalRounds = ((teamCount - 1) << 1) + 0;
				pointsPerWin = 3;
				break;
			case 3:
				typeName = "CUP";
				teamCount = 16;
				matchCount = teamCount >> 1;
				matches = new Fixture[matchCount];
				userMatch = 0;
				delay = 20;
				round = 0;
				// Four knockout rounds take 16 teams down to one, with 8, 4, 2 and then 1 matches.
				totalRounds = 4 + 0;
				pointsPerWin = 0;
				break;
			case 4:
				typeName = "TOURNAMENT";
				teamCount = 16;
				matchCount = teamCount >> 1;
				matches = new Fixture[matchCount];
				userMatch = 0;
				// Four groups of four: 3 group rounds plus 3 knockout rounds give 6.
				groups = new StatBlock[(teamCount / 4)][4];
				userGroup = 0;
				delay = 20;
				round = 0;
				totalRounds = 2 + 4 + 0;
				pointsPerWin = 3;
				break;
		}
		// Arrays allocated just above hold only nulls, so each slot gets a fresh object; groups
		// from an earlier init are kept for the types that do not reallocate them.
		if (matches != null)
		{
			for (int i = 0; i < matches.length; i++)
			{
			 	if (matches[i] == null)
			 	{
					matches[i] = new Fixture();
			 	}
			}
		}
		if (groups != null)
		{
			for (int y = 0; y < groups.length; y++)
			{
				for (int x = 0; x < groups[y].length; x++)
				{
				 	if (groups[y][x] == null)
				 	{
						groups[y][x] = new StatBlock();
				 	}
				}
			}
		}
	}
	/**
	 *
	 * void setTeamCount()
	 *
	 *
	 **/
	public final void setTeamCount(int value)
	{
		// Variantes
		switch(type)
		{
			case 2:
				// Rebuilding groups drops every table row. matches and matchCount are left to
				// setMatchCount, so callers set both: for example, 8 teams need 4 matches and give
				// 14 rounds.
				if (value != teamCount)
				{
					teamCount = value;
					groups = new StatBlock[1][teamCount];
					for (int f = 0; f < groups[0].length; f++)
					{
					 	groups[0][f] = new StatBlock();
					}
					totalRounds = ((teamCount - 1) << 1) + 0;
				}
				break;
		}
	}
	/**
	 *
	 * void setMatchCount()
	 *
	 *
	 **/
	public final void setMatchCount(int value)
	{
		// Variantes
		switch(type)
		{
			case 2:
				if (value != matchCount)
				{
					matchCount = value;
					matches = new Fixture[matchCount];
					for (int i = 0; i < matches.length; i++)
					{
					 	matches[i] = new Fixture();
					}
				}
				break;
			// Other types only record the count; matches is not resized, so the value must stay
			// within matches.length for the loops that run to matchCount.
			default:
				matchCount = value;
				break;
		}
	}
	/**
	 *
	 * boolean isInProgress()
	 *
	 *
	 **/
	public final boolean isInProgress()
	{
		// False before the first nextRound (round 0) and after the last round; types 0 and 1 stay
		// false while round is left at 0.
		if ((round > 0) && (hasRoundsLeft() == true))
		{
			return true;
		}
		return false;
	}
	/**
	 *
	 * boolean isKnockout()
	 *
	 *
	 **/
	public final boolean isKnockout()
	{
		boolean b = false;
		// Variantes
		switch(type)
		{
			case 2:
				b = false;
				break;
			case 3:
				b = true;
				break;
			case 4:
				// Rounds 1 to 3 are group play, and the quarter-finals from round 4 onward are
				// knockout; types 0 and 1 fall through to false.
				if (round > 3)
				{
					b = true;
				}
				else
				{
					b = false;
				}
				break;
		}
		return b;
	}
	/**
	 *
	 * boolean hasRoundsLeft()
	 *
	 *
	 **/
	public final boolean hasRoundsLeft()
	{
		if (round < totalRounds)
		{
			return true;
		}
		return false;
	}
	/**
	 *
	 * void assignTeams()
	 *
	 *
	 **/
	public final void assignTeams(PlayerData[] teams)
	{
		// Variantes
		switch(type)
		{
			case 0:
				for (int i = 0; i < teams.length; i++)
				{
					// Bit 0x01 picks the home side and bit 0x02 the away side; if several teams
					// carry a bit, the last one in the array is kept.
					if ((teams[i].flags & 0x01) != 0)
					{
						matches[0].homeTeam = i;
					}
					else if ((teams[i].flags & 0x02) != 0)
					{
						matches[0].awayTeam = i;
					}
				}
				matches[0].homeScore = 0;
				matches[0].awayScore = 0;
				break;
			case 1:
				matches[0].homeTeam = 0;
				matches[0].awayTeam = 1;
				matches[0].homeScore = 0;
				matches[0].awayScore = 0;
				break;
			case 2:
				// Each team with bit 0x01 or 0x02 takes the next slot in array order; the number
				// of such teams must not exceed teamCount, or t runs past the row.
				for (int i = 0, t = 0; i < teams.length; i++)
				{
					if ((teams[i].flags & 0x03) != 0)
					{
						groups[0][t].slot = t;
						groups[0][t].team = i;
						t++;
					}
				}
				break;
			case 3:
				resetScores();
				break;
			case 4:
				// These contents are only placeholders, since the draw below overwrites all 16
				// entries.
				int[] groupTeams = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
				// Bit 0x04 marks teams already drawn, so it is cleared before the draw and again
				// after it.
				for (int i = 0; i < teams.length; i++)
				{
					teams[i].flags &= 0xFFFFFFFB;
				}
				for (int t = 0; t < groupTeams.length; t++)
				{
					// Linear probe from a random start, wrapping at the end, until it finds an
					// entered team (0x01 or 0x02) not yet drawn; this needs at least 16 entered
					// teams, otherwise the probe keeps cycling.
					int i = nextRandom(teams.length);
					while (((teams[i].flags & 0x03) == 0) || ((teams[i].flags & 0x04) != 0))
					{
						i++;
						if (i == teams.length)
						{
							i = 0;
						}
					}
					teams[i].flags |= 0x04;
					groupTeams[t] = i;
				}
				for (int i = 0; i < teams.length; i++)
				{
					teams[i].flags &= 0xFFFFFFFB;
				}
				for (int y = 0; y < groups.length; y++)
				{
					for (int x = 0; x < groups[y].length; x++)
					{
						groups[y][x].slot = x;
						// The draw fills groups row by row: draws 0 to 3 go to group 0, draws 4 to
						// 7 to group 1, and so on.
						groups[y][x].team = groupTeams[(y * groups[y].length) + x];
						if ((teams[groups[y][x].team].flags & 0x01) != 0)
						{
							userGroup = y;
						}
					}
				}
				break;
		}
	}
	// Tire au hasard une équipe engagée pas encore choisie et la marque
	private int pickFreeTeam(PlayerData[] teams)
	{
		// Same probe as the type 4 draw; the caller clears bit 0x04 before and after a series of
		// picks.
		int i = nextRandom(teams.length);
		while (((teams[i].flags & 0x03) == 0) || ((teams[i].flags & 0x04) != 0))
		{
			i++;
			if (i == teams.length)
			{
				i = 0;
			}
		}
		teams[i].flags |= 0x04;
		return i;
	}
	// Calcule les scores des rencontres sans le Joueur
	private void simulateMatches(PlayerData[] teams)
	{
		int h;
		int a;
		int homeAttack;
		int homeDefense;
		int awayAttack;
		int awayDefense;
		int h1;
		int a1;
		for (int i = 0; i < matchCount; i++)
		{
			h = matches[i].homeTeam;
			a = matches[i].awayTeam;
			// Fixtures with the bit 0x01 team are skipped and keep the scores zeroed by
			// resetScores.
			if (((teams[h].flags & 0x01) == 0) && ((teams[a].flags & 0x01) == 0))
			{
				homeAttack = teams[matches[i].homeTeam].rating;
				homeDefense = teams[matches[i].awayTeam].rating;
				awayAttack = teams[matches[i].awayTeam].rating;
				awayDefense = teams[matches[i].homeTeam].rating;
				h1 = 0;
				for (int p = 0; p < 5; p++)
				{
					h1 += nextRandom(7);
				}
				// Take five draws summing to 15, a home rating of 60 and an away rating of 50:
				// home goals are (15 + ((50-60)>>1) + 5)/10 = 15/10 = 1, and away goals are (15 +
				// ((60-50)>>1))/10 = 2. Division truncates toward zero, and Math.max clamps
				// negatives to 0.
				h1 = (h1 + (((homeDefense - homeAttack) >> 1) + 5)) / 0x0A;
				h1 = Math.max(h1, 0);
				a1 = 0;
				for (int p = 0; p < 5; p++)
				{
					a1 += nextRandom(7);
				}
				a1 = (a1 + (((awayDefense - awayAttack) >> 1) + 0)) / 0x0A;
				a1 = Math.max(a1, 0);
				// A level result gets one extra goal, decided by comparing two random draws
				// bounded by the ratings, with ties favouring home; so simulated matches always
				// have a winner.
				if (h1 == a1)
				{
					if (nextRandom(homeAttack) <= nextRandom(awayAttack))
					{
						h1++;
					}
					else
					{
						a1++;
					}
				}
				matches[i].homeScore = h1;
				matches[i].awayScore = a1;
			}
		}
	}
	/**
	 *
	 * void nextRound()
	 *
	 *
	 **/
	public final void nextRound(PlayerData[] teams)
	{
		delay = 0x14;
		// Variantes
		switch(type)
		{
			case 0:
			case 1:
				maxSubstitutions = 5;
				confirmedSubstitutions = 0;
				substitutionCount = 0;
				break;
			case 2:
			{
				maxSubstitutions = 3;
				confirmedSubstitutions = 0;
				substitutionCount = 0;
				resetScores();
				round++;
				// Circle method: slot teamCount-1 stays fixed while the other teamCount-1 slots
				// rotate modulo teamCount-1.
				int modulus = teamCount - 1;
				int shift = 0;
				boolean home = false;
				// Rounds 1 to teamCount-1 form the first leg with shift = round-1; later rounds
				// replay them backwards, so with 12 teams round 12 mirrors round 11 and round 22
				// mirrors round 1.
				if (round < teamCount)
				{
					shift = round - 1;
					home = false;
				}
				else
				{
					shift = ((teamCount - 1 << 1) - round);
					home = true;
				}
				// Permutes shift: even values map to 0, 1, 2, and so on, and odd values to
				// matchCount, matchCount+1, and so on; with 12 teams, 0→0, 1→6, 2→1 and 3→7.
				if ((shift % 2) == 0)
				{
					shift >>= 1;
				}
				else
				{
					shift = (matchCount + ((shift - 1) >> 1));
				}
				int i;
				int h;
				int a;
				for (int m = 0; m < matchCount; m++)
				{
				 	// For example, with 12 teams and shift 6, match 0 is slot 6 against fixed slot
				 	// 11, and match 1 is (1+6)%11 = 7 against (11-1+6)%11 = 5.
				 	i = m + shift;
				 	h = i % modulus;
				 	a = (teamCount - 1 - m + shift) % modulus;
				 	if (m == 0)
				 	{
				 	 	a = teamCount - 1;
				 	}
					// findSlot maps slots to team indices; this still works after updateStandings
					// reorders the table, because its swap moves slot along with its team.
					matches[m].homeTeam = findSlot(groups[0], h);
					matches[m].awayTeam = findSlot(groups[0], a);
				}
				// The return leg reverses every pairing; when round or round+1 is a multiple of 4,
				// match 0 is swapped twice and keeps its first-leg orientation.
				if (home == true)
				{
					if (((round % 4) == 0) || (((round + 1) % 4) == 0))
					{
						int t = matches[0].homeTeam;
						matches[0].homeTeam = matches[0].awayTeam;
						matches[0].awayTeam = t;
					}
					for (int m = 0; m < matchCount; m++)
					{
						int t = matches[m].homeTeam;
						matches[m].homeTeam = matches[m].awayTeam;
						matches[m].awayTeam = t;
					}
				}
				else if ((shift % 2) == 1)
				{
					// if shift is odd just swap the 0 match
					int t = matches[0].homeTeam;
					matches[0].homeTeam = matches[0].awayTeam;
					matches[0].awayTeam = t;
				}
				for (int m = 0; m < matchCount; m++)
				{
					if (((teams[matches[m].homeTeam].flags & 0x01) != 0) || ((teams[matches[m].awayTeam].flags & 0x01) != 0))
					{
						userMatch = m;
					}
				}
				// Pairings and scores must be reset before simulateMatches, which reads them.
				simulateMatches(teams);
				break;
			}
			case 3:
				maxSubstitutions = 3;
				confirmedSubstitutions = 0;
				substitutionCount = 0;
				round++;
				switch(round)
				{
					case 1:
						matchCount = 0x08;
						break;
					case 2:
						matchCount = 0x04;
						break;
					case 3:
						matchCount = 0x02;
						break;
					case 4:
						matchCount = 0x01;
						break;
				}
				// Round 1 draws 16 entered teams at random into 8 matches, two picks per fixture.
				if (round == 1)
				{
					for (int i = 0; i < teams.length; i++)
					{
						teams[i].flags &= 0xFFFFFFFB;
					}
					for (int m = 0; m < matchCount; m++)
					{
						int h = pickFreeTeam(teams);
						int a = pickFreeTeam(teams);
						matches[m].homeTeam = h;
						matches[m].awayTeam = a;
						if (((teams[h].flags & 0x01) != 0) || ((teams[a].flags & 0x01) != 0))
						{
							userMatch = m;
						}
					}
					for (int i = 0; i < teams.length; i++)
					{
						teams[i].flags &= 0xFFFFFFFB;
					}
				}
				else
				{
					// Later rounds work in place: match m takes the winners of the previous
					// matches m and m+matchCount, so in round 2 match 0 pairs the winners of
					// matches 0 and 4. Index m is read before it is written, and m+matchCount is
					// not yet rewritten. resetScores must come after this loop because the winners
					// depend on the old scores. A level score sends the away side through.
					int h = 0;
					int a = 0 + matchCount;
					for (int m = 0; m < matchCount; m++)
					{
						if (matches[h].homeScore > matches[h].awayScore)
						{
							matches[m].homeTeam = matches[h].homeTeam;
						}
						else
						{
							matches[m].homeTeam = matches[h].awayTeam;
						}
						if (matches[a].homeScore > matches[a].awayScore)
						{
							matches[m].awayTeam = matches[a].homeTeam;
						}
						else
						{
							matches[m].awayTeam = matches[a].awayTeam;
						}
						if (((teams[matches[m].homeTeam].flags & 0x01) != 0) || ((teams[matches[m].awayTeam].flags & 0x01) != 0))
						{
							userMatch = m;
						}
						h++;
						a++;
					}
				}
				resetScores();
				simulateMatches(teams);
				break;
			case 4:
				maxSubstitutions = 3;
				confirmedSubstitutions = 0;
				substitutionCount = 0;
				// One row of four slots per group round, pairing (0,1)(2,3), then (0,2)(3,1), then
				// (3,0)(1,2), so each pair of slots meets exactly once in three rounds.
				int[] seeds = { 0, 1, 2, 3,
								0, 2, 3, 1,
								3, 0, 1, 2 };
				round++;
				switch(round)
				{
					case 1:
					case 2:
					case 3:
						matchCount = 0x08;
						break;
					case 4:
						matchCount = 0x04;
						break;
					case 5:
						matchCount = 0x02;
						break;
					case 6:
						matchCount = 0x01;
						break;
				}
				// Each group adds two fixtures, so m reaches 8 across four groups; the indexing by
				// groups[g].length relies on rows of four.
				if (round < 4)
				{
					for (int m = 0, g = 0; g < groups.length; g++)
					{
						int h = findSlot(groups[g], seeds[(round - 1) * groups[g].length]);
						int a = findSlot(groups[g], seeds[(round - 1) * groups[g].length + 1]);
						matches[m].homeTeam = h;
						matches[m].awayTeam = a;
						if (((teams[h].flags & 0x01) != 0) || ((teams[a].flags & 0x01) != 0))
						{
							userMatch = m;
						}
						m++;
						h = findSlot(groups[g], seeds[(round - 1) * groups[g].length + 2]);
						a = findSlot(groups[g], seeds[(round - 1) * groups[g].length + 3]);
						matches[m].homeTeam = h;
						matches[m].awayTeam = a;
						if (((teams[h].flags & 0x01) != 0) || ((teams[a].flags & 0x01) != 0))
						{
							userMatch = m;
						}
						m++;
					}
				}
				else if (round == 4)
				{
					// The group tables decide the quarter-finals: each group winner meets the
					// runner-up of the neighbouring group (A-B, C-D), so two teams of one group
					// can meet again only in the final.
					for (int m = 0; m < matchCount; m++)
					{
						// Relies on updateStandings having sorted the groups after round 3, so
						// index 0 is the group leader and index 1 the runner-up.
						matches[m].homeTeam = groups[m][0].team;
						matches[m].awayTeam = groups[m ^ 1][1].team;
						if (((teams[matches[m].homeTeam].flags & 0x01) != 0) || ((teams[matches[m].awayTeam].flags & 0x01) != 0))
						{
							userMatch = m;
						}
					}
				}
				else
				{
					// Semi-finals and the final use the cup rule: match m gets the winners of
					// matches m and m+matchCount, with a level score sending the away side
					// through.
					int h = 0;
					int a = 0 + matchCount;
					for (int m = 0; m < matchCount; m++)
					{
						if (matches[h].homeScore > matches[h].awayScore)
						{
							matches[m].homeTeam = matches[h].homeTeam;
						}
						else
						{
							matches[m].homeTeam = matches[h].awayTeam;
						}
						if (matches[a].homeScore > matches[a].awayScore)
						{
							matches[m].awayTeam = matches[a].homeTeam;
						}
						else
						{
							matches[m].awayTeam = matches[a].awayTeam;
						}
						if (((teams[matches[m].homeTeam].flags & 0x01) != 0) || ((teams[matches[m].awayTeam].flags & 0x01) != 0))
						{
							userMatch = m;
						}
						h++;
						a++;
					}
				}
				resetScores();
				simulateMatches(teams);
				break;
		}
	}
	// Retrouve l'équipe occupant la place donnée dans un groupe
	private static int findSlot(StatBlock[] groups, int team)
	{
		// Returns team 0 when no row holds the slot.
		int s = 0;
		for (int i = 0; i < groups.length; i++)
		{
			if (groups[i].slot == team)
			{
				s = groups[i].team;
				break;
			}
		}
		return s;
	}
	// Retrouve la ligne de classement d'une équipe
	private StatBlock findEntry(int t)
	{
		// Returns null when no row holds team t, and updateStandings dereferences the result; the
		// break leaves only the inner loop, so later groups are still scanned.
		StatBlock e = null;
		for (int y = 0; y < groups.length; y++)
		{
			for (int x = 0; x < groups[y].length; x++)
			{
				if (groups[y][x].team == t)
				{
					e = groups[y][x];
					break;
				}
			}
		}
		return e;
	}
	/**
	 *
	 * void updateStandings()
	 *
	 *
	 **/
	public final void updateStandings(PlayerData[] teams)
	{
		delay = 0x17;
		StatBlock h;
		StatBlock a;
		// Variantes
		switch(type)
		{
			case 0:
			case 1:
			case 3:
				break;
			case 2:
			case 4:
				// For type 4 only group rounds 1 to 3 feed the tables; knockout results are
				// skipped.
				if (type == 4)
				{
					if (round >= 4)
					{
						break;
					}
				}
				// A 2-1 result adds a win, 2 goals for and 1 against to the home row, and 1 goal
				// for and 2 against to the away row; a draw adds one draw to each row.
				for (int i = 0; i < matchCount; i++)
				{
					h = findEntry(matches[i].homeTeam);
					a = findEntry(matches[i].awayTeam);
					h.goalsFor += matches[i].homeScore;
					h.goalsAgainst += matches[i].awayScore;
					a.goalsFor += matches[i].awayScore;
					a.goalsAgainst += matches[i].homeScore;
					if (matches[i].homeScore > matches[i].awayScore)
					{
						h.wins++;
					}
					else if (matches[i].homeScore < matches[i].awayScore)
					{
						a.wins++;
					}
					else
					{
						h.draws++;
						a.draws++;
					}
				}
				// Tri de chaque groupe : points, différence de buts, buts marqués, puis équipe du Joueur
				for (int y = 0; y < groups.length; y++)
				{
					StatBlock[] group = groups[y];
					// Bubble sort that moves the better row upward. Field values are copied rather
					// than references swapped, so the StatBlock objects keep their array positions
					// and slot travels with its team.
					StatBlock swap = new StatBlock();
					for (int s = 0; s < group.length - 1; s++)
					{
						for (int t = group.length - 1; t > s; t--)
						{
							StatBlock lower = group[t];
							// Points are 3 per win plus 1 per draw, so 4 wins and 2 draws give 14.
							int lowerPoints = lower.wins * 3 + lower.draws;
							int lowerDiff = lower.goalsFor - lower.goalsAgainst;
							StatBlock upper = group[t - 1];
							int upperPoints = upper.wins * 3 + upper.draws;
							int upperDiff = upper.goalsFor - upper.goalsAgainst;
							if ((lowerPoints > upperPoints)
									|| ((lowerPoints == upperPoints) && (lowerDiff > upperDiff))
									|| ((lowerPoints == upperPoints) && (lowerDiff == upperDiff) && (lower.goalsFor > upper.goalsFor))
									|| ((lowerPoints == upperPoints) && (lowerDiff == upperDiff) && (lower.goalsFor == upper.goalsFor) && ((teams[lower.team].flags & 0x01) != 0)))
							{
								swap.slot = lower.slot;
								swap.team = lower.team;
								swap.wins = lower.wins;
								swap.draws = lower.draws;
								swap.goalsFor = lower.goalsFor;
								swap.goalsAgainst = lower.goalsAgainst;
								lower.slot = upper.slot;
								lower.team = upper.team;
								lower.wins = upper.wins;
								lower.draws = upper.draws;
								lower.goalsFor = upper.goalsFor;
								lower.goalsAgainst = upper.goalsAgainst;
								upper.slot = swap.slot;
								upper.team = swap.team;
								upper.wins = swap.wins;
								upper.draws = swap.draws;
								upper.goalsFor = swap.goalsFor;
								upper.goalsAgainst = swap.goalsAgainst;
							}
						}
					}
				}
				break;
		}
	}
	/**
	 *
	 * void setWaiting()
	 *
	 *
	 **/
	public final void setWaiting()
	{
		delay = 0x13;
	}
	/**
	 *
	 * final int getUserOutcome(PlayerData[] teams)
	 *
	 *
	 **/
	public final int getUserOutcome(PlayerData[] teams)
	{
		// 1 means the bit 0x01 team is champion, and 2 means it is league runner-up or took part
		// in match 0 without winning; 3 covers every other case, including types 0 and 1. For cup
		// and tournament, match 0 is the final only once matchCount is 1.
		int o = 3;
		// Variantes
		switch(type)
		{
			case 2:
				if ((teams[groups[0][0].team].flags & 0x01) != 0)
				{
					o = 1;
				}
				else if ((teams[groups[0][1].team].flags & 0x01) != 0)
				{
					o = 2;
				}
				break;
			case 3:
			case 4:
				if (((teams[matches[0].homeTeam].flags & 0x01) != 0) || ((teams[matches[0].awayTeam].flags & 0x01) != 0))
				{
					if (((teams[matches[0].homeTeam].flags & 0x01) != 0) && (matches[0].homeScore > matches[0].awayScore))
					{
						o = 1;
					}
					else if (((teams[matches[0].awayTeam].flags & 0x01) != 0) && (matches[0].homeScore < matches[0].awayScore))
					{
						o = 1;
					}
					else
					{
						o = 2;
					}
				}
				break;
		}
		return o;
	}
	/**
	 *
	 * final boolean hasUserMatch(PlayerData[] teams)
	 *
	 *
	 **/
	public final boolean hasUserMatch(PlayerData[] teams)
	{
		boolean hasMatch = false;
		// Variantes
		switch(type)
		{
			case 0:
			case 1:
				// Il y a forcément un match
				hasMatch = true;
				break;
			default:
				// Trouver le match du Joueur dans le tournoi
				for (int i = 0; i < matchCount; i++)
				{
					// Only the first matchCount fixtures count, so fixtures from earlier, larger
					// rounds are ignored.
					int h = matches[i].homeTeam;
					int a = matches[i].awayTeam;
					if (((teams[h].flags & 0x01) != 0) || ((teams[a].flags & 0x01) != 0))
					{
						hasMatch = true;
						break;
					}
				}
				break;
		}
		return hasMatch;
	}
	/**
	 *
	 * final int getUserTeam()
	 *
	 *
	 **/
	public final int getUserTeam()
	{
		// Returns the champion's index, not the bit 0x01 team: the league leader, or the winner of
		// match 0 with a level score counting for the away side; types 0 and 1 give 0.
		int t = 0;
		delay = 0x23;
		// Variantes
		switch(type)
		{
			case 2:
				t = groups[0][0].team;
				break;
			case 3:
			case 4:
				if (matches[0].homeScore > matches[0].awayScore)
				{
					t = matches[0].homeTeam;
				}
				else
				{
					t = matches[0].awayTeam;
				}
				break;
		}
		return t;
	}
	/**
	 * The substitutions of the match in play, as pairs of shirt numbers (off, on). Static, so
	 * these counters are shared by every Tournament.
	 */
	public static int maxSubstitutions = 0;
	public static int confirmedSubstitutions = 0;
	/**
	 * Room for five pairs, the largest maxSubstitutions that nextRound sets; init replaces each
	 * row with a fresh two-entry array.
	 */
	public static int[][] substitutions = new int[0x05][];
	public static int substitutionCount = 0;
}
