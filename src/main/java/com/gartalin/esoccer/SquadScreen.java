/*
 * Drives the menu side of a soccer game: handleCommand turns each menu command into changes to
 * team flags, tournaments, substitutions or settings and hands a target state to the base class,
 * while canEnter prepares each state as it opens, starting matches on the shared MatchCanvas.
 * Teams come from a text resource or from stored team-set records, and loadSquad generates or
 * loads squads into fixed player arrays that prepareMatch copies onto the match sides.
 * saveTournament and loadTournament write and read one progress record per tournament in the same
 * field order. initialize has to run first, since it creates the static arrays the other methods
 * read.
 */
package com.gartalin.esoccer;

import com.gartalin.esoccer.match.MatchCanvas;
import com.gartalin.esoccer.match.Player;
import com.gartalin.esoccer.match.Team;

import app.ui.ActionEvent;
import app.ui.BitmapFont;
import app.ui.FontRegistry;
import app.ui.GameMidlet;
import app.ui.ItemMenu;
import app.ui.ScreenCanvas;
import app.ui.ScreenState;
import app.ui.SoundManager;
import app.ui.TargetSlot;
import app.ui.widget.Widget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Menu canvas that also acts as a CommandListener, but only for the URL text box that command 42
 * builds.
 */
public final class SquadScreen extends ScreenCanvas implements CommandListener {
	/**
	 * Set by the first canEnter call so the splash is hidden exactly once.
	 */
	private boolean initialized = false;
	
	/**
	 * Shared match canvas, created at the end of initialize; static helpers such as getTeamSide
	 * read its two Team sides.
	 */
	public static MatchCanvas matchView = null;
	public static BitmapFont font = null;
	
	/**
	 * All teams of the current team set, from the text resource or from loadTeamSet; each team's
	 * index equals its position here. Bit 1 of flags marks the user's team and bit 2 the opponents
	 * taking part.
	 */
	public static PlayerData[] teams = null;
	/**
	 * There are five tournaments, one per constructor argument 0 to 4, and tournamentIndex selects
	 * the current one.
	 */
	public static Tournament[] tournaments = new Tournament[5];
	/**
	 * Index into tournaments read by every helper that works on the current tournament;
	 * handleCommand sets it to 0, 1 or 2.
	 */
	public static int tournamentIndex;
	
	/**
	 * Squad arrays, 11 starters and 5 subs per side, made once in initialize. loadSquad attaches
	 * the home pair to the user's team and the away pair to each opponent, so every opponent
	 * shares, and overwrites, the same away arrays.
	 */
	private static PlayerRecord[] homePlayers = null;
	private static PlayerRecord[] homeSubs = null;
	private static PlayerRecord[] awayPlayers = null;
	private static PlayerRecord[] awaySubs = null;
	
	/**
	 * Player number picked first in case 32 while a second pick is awaited; -1 means no pick is
	 * pending.
	 */
	public static int pendingSwapId = -1;
	
	/**
	 * Widgets whose commands the two softkeys send; null lets the key fall through to the base
	 * class.
	 */
	public static Widget leftSoftkey = null;
	public static Widget rightSoftkey = null;
	
	/**
	 * Handle of the menu music player from SoundManager; stays -1 until addPlayer is first called.
	 */
	private int soundHandle = -1;
	
	/**
	 * Created once in initialize and added to each new URL box; commandAction compares the pressed
	 * command against them by reference.
	 */
	private Command okCommand = null;
	private Command cancelCommand = null;
	/**
	 * Non-null only while the URL entry box is shown; commandAction ignores buttons when it is
	 * null.
	 */
	private TextBox urlBox = null;
	
    protected final void sizeChanged(int width, int height) {
        super.sizeChanged(width, height);
        
        // The state with id 1 is rebuilt for the new size by sending command 1 again, with no
        // parameters so case 1 leaves showIntro alone; any other state forwards the size to the
        // match canvas once it exists.
        if (currentState != null) {
            if (currentState.stateId == 1) {
                handleCommand(1, (Vector) null);
            } else if (matchView != null) {
                matchView.sizeChanged(width, height);
            }
        }
    }
    
    public final int getScrollbarWidth() {
		return 0;
	}
	
	public final void initialize() {
		int w = getWidth();
		
		defaultView = new ItemMenu(0xffffff, 0, 20, 0xaaaaaa, 0x012310);
		defaultView.setSizeFixed(true);
		defaultView.setFlags(Widget.STRETCH_X);
		defaultView.setSize(w, getHeight());
		
		// Both commands are made here once and reused for every URL box that command 42 builds.
		okCommand = new Command("OK", Command.OK, 1);
		cancelCommand = new Command("CANCEL", Command.CANCEL, 2);
		
		font = new BitmapFont(GameMidlet.loadImage("/gfx-font.png"), "/font.txt");
		
		FontRegistry.getInstance().loadGlyphs(GameMidlet.loadImage("/gfx-misc.png"), "/misc.txt");
		
		// Teams load before the tournament records because saveTournament, used below when a read
		// fails, writes every team's flags.
		teams = loadTeams("/txt-teams.txt");
		
		// Fixed squad slots for both sides; loadSquad points teams at these arrays and overwrites
		// their contents in place, never replacing the arrays.
		homePlayers = new PlayerRecord[11];
		for (int i = 0; i < homePlayers.length; i++) {
			homePlayers[i] = new PlayerRecord();
		}
		
		homeSubs = new PlayerRecord[5];
		for (int i = 0; i < homeSubs.length; i++) {
			homeSubs[i] = new PlayerRecord();
		}
		
		awayPlayers = new PlayerRecord[11];
		for (int i = 0; i < awayPlayers.length; i++) {
			awayPlayers[i] = new PlayerRecord();
		}
		
		awaySubs = new PlayerRecord[5];
		for (int i = 0; i < awaySubs.length; i++) {
			awaySubs[i] = new PlayerRecord();
		}
		
		// tournaments[i] is built with argument i and stored as progress record i + 1.
		tournaments[0] = new Tournament(0);
		tournaments[1] = new Tournament(1);
		tournaments[2] = new Tournament(2);
		tournaments[3] = new Tournament(3);
		tournaments[4] = new Tournament(4);
		
		boolean readError = false;
		// Reading stops at the first record that is missing or fails, and then every record is
		// rewritten from the in-memory tournaments, including those that were read without error.
		for (int i = 0; i < tournaments.length; i++) {
			if (!loadTournament(i, false)) {
				readError = true;
				break;
			}
		}
		
		if (readError) {
			for (int i = 0; i < tournaments.length; i++) {
				saveTournament(i);
			}
		}
		
		// A negative graphics size means none has been chosen yet. Screens narrower than 240
		// pixels get size 0, and wider ones get 1.
		if (Settings.graphicsSize < 0) {
			if (w < 240) {
				Settings.graphicsSize = 0;
			} else {
				Settings.graphicsSize = 1;
			}
		}
		
		// Created last because it needs the font and the softkey codes; handleCommand and canEnter
		// expect it to exist from here on.
		matchView = new MatchCanvas(this, font, 1,
				leftKeyCode, rightKeyCode);
	}
	
    protected final void keyPressed(int keyCode) {
        boolean handled = false;
        
        // The left softkey or '*' runs the left widget's command straight through handleCommand,
        // while the right softkey or '#' goes through handleEvent; a softkey with no widget, or
        // any other key, falls to the base class.
        if (keyCode == leftKeyCode || keyCode == '*') {
            if (leftSoftkey != null) {
            	handleCommand(leftSoftkey.getCommand().code, leftSoftkey.getCommand().params);
            	handled = true;
            }
        } else if (keyCode == rightKeyCode || keyCode == '#') {
            if (rightSoftkey != null) {
            	handleEvent(rightSoftkey.getCommand());
            	handled = true;
            }
        }
        
        if (!handled) {
            super.keyPressed(keyCode);
        }
    }
	
	// Flag bit 1 marks the user's team, bit 2 the other teams taking part.
	public static PlayerData getSelectedTeam() {
		// Returns the first team with bit 1, or null when no team has it; case 17 clears bit 1 on
		// every team before setting it on one.
		PlayerData team = null;
		for (int i = 0; i < teams.length; i++) {
			if ((teams[i].flags & 1) != 0) {
				team = teams[i];
				break;
			}
		}
		return team;
	}
	
	public static PlayerRecord findPlayerByNumber(PlayerData team, int number) {
		// Starters are searched before subs; null when the number is in neither array. The team's
		// arrays must already be attached by loadSquad.
		for (int i = 0; i < team.starters.length; i++) {
			if (team.starters[i].number == number) {
				return team.starters[i];
			}
		}
		
		for (int i = 0; i < team.subs.length; i++) {
			if (team.subs[i].number == number) {
				return team.subs[i];
			}
		}
		
		return null;
	}
	
	public static PlayerData getOpponentTeam() {
		// Takes the first fixture containing the user's team and returns its other side: home when
		// home lacks bit 1, otherwise away. Such a fixture must exist, because the result is read
		// without a null check.
		PlayerData opponent = null;
		Fixture match = findActivePair();
		
		if ((teams[match.homeTeam].flags & 1) == 0) {
			opponent = teams[match.homeTeam];
		} else {
			opponent = teams[match.awayTeam];
		}
		
		return opponent;
	}
	
	public static PlayerData getTeam(int teamIndex) {
		return teams[teamIndex];
	}
	
	public static Fixture findActivePair() {
		// Scans every entry of the current tournament's matches array, not just matchCount of
		// them, and returns the first fixture whose home or away team has bit 1, or null.
		Fixture match = null;
		
		for (int i = 0; i < tournaments[tournamentIndex].matches.length; i++) {
			if ((
					(teams[tournaments[tournamentIndex].matches[i].homeTeam].flags
					& 1) != 0) || 
					((teams[tournaments[tournamentIndex].matches[i].awayTeam].flags
					& 1) != 0)) {
				match = tournaments[tournamentIndex].matches[i];
				break;
			}
		}
		
		return match;
	}
	
	private static void clearPlayerFlags(int mask) {
		// Mask 3 clears both bits on every team; mask 2 clears only the opponent bit.
		for (int i = 0; i < teams.length; i++) {
			teams[i].flags &= ~mask;
		}
	}

	public static Team getTeamSide(int teamIndex) {
		// Any index other than the home side's gives the away side, even one that matches neither.
		if (teamIndex == matchView.homeTeam.teamIndex) {
			return matchView.homeTeam;
		} else {
			return matchView.awayTeam;
		}
	}
	
	public static Player findStarter(Team teamSlot, int playerNumber) {
		// Only the first 11 players are scanned; null when no starter has the number.
		Player starter = null;
		
		for (int i = 0; i < 11; i++) {
			if (teamSlot.players[i].number == playerNumber) {
				starter = teamSlot.players[i];
				break;
			}
		}
		
		return starter;
	}
	
	public static Player findSub(Team teamSlot, int playerNumber) {
		// Scans the five subs; null when none has the number.
		Player sub = null;
		
		for (int i = 0; i < 5; i++) {
			if (teamSlot.subs[i].number == playerNumber) {
				sub = teamSlot.subs[i];
				break;
			}
		}
		
		return sub;
	}
	
	/**
	 * Exchanges every match field except place, which stays with the position. prepareMatch fills
	 * place from the line-up index for starters and from role for subs, so a moved player takes on
	 * the place of the slot they land in.
	 */
	private static void swapPlayers(Player a, Player b,
			boolean swapNumbers) {
		// A scratch Player holds a's fields so the exchange can copy field by field; place is left
		// out of all three copies.
		Player temp = new Player(null);
		temp.label = a.label;
		temp.number = a.number;
		temp.active = a.active;
		temp.controlSkill = a.controlSkill;
		temp.speedSkill = a.speedSkill;
		temp.shootSkill = a.shootSkill;
		temp.passSkill = a.passSkill;
		temp.staminaSkill = a.staminaSkill;
		temp.strengthSkill = a.strengthSkill;
		temp.jumpSkill = a.jumpSkill;
		
		a.label = b.label;
		a.number = b.number;
		a.active = b.active;
		a.controlSkill = b.controlSkill;
		a.speedSkill = b.speedSkill;
		a.shootSkill = b.shootSkill;
		a.passSkill = b.passSkill;
		a.staminaSkill = b.staminaSkill;
		a.strengthSkill = b.strengthSkill;
		a.jumpSkill = b.jumpSkill;
		
		b.label = temp.label;
		b.number = temp.number;
		b.active = temp.active;
		b.controlSkill = temp.controlSkill;
		b.speedSkill = temp.speedSkill;
		b.shootSkill = temp.shootSkill;
		b.passSkill = temp.passSkill;
		b.staminaSkill = temp.staminaSkill;
		b.strengthSkill = temp.strengthSkill;
		b.jumpSkill = temp.jumpSkill;
	}
    
    public final boolean handleCommand(int cmdType, Vector params) {
    	// The command code is the default target state; cases replace it, and all but case 42 end
    	// by passing it with params to the base class's handleEvent, whose answer is returned.
    	int targetState = cmdType;
    	
    	switch (cmdType) {
    	case 1:
    		// Any parameter with command 1 turns the intro off for good by saving the settings.
    		if (params != null && params.size() > 0) {
    			Settings.showIntro = false;
    			((SoccerClient) GameMidlet.getInstance()).saveSettings();
    		}
    		break;
    	case 2:
    		// With no custom team sets, both counts 0 or less, state 39, which picks a set, is
    		// skipped and team choice (17) opens. Either way the first tournament is selected and
    		// every team's flags are cleared.
    		if (Settings.teamSet1Count <= 0 && Settings.teamSet2Count <= 0) {
    			targetState = 17;
    		} else {
    			targetState = 39;
    		}
    		
    		tournamentIndex = 0;
    		clearPlayerFlags(3);
    		break;
    	case 17:
    		{
	    		// Every flag is cleared before the pick, so a repeat visit to this state starts
	    		// over with no user team and no opponents.
	    		clearPlayerFlags(3);
	    		
	    		// Element 0 is the team set and element 1 the team's place in it; set 0 and the
	    		// random choice -1 are used as given.
	    		if (params.size() > 1) {
	    			int setIndex = Integer.parseInt(params.elementAt(0).toString());
	        		int teamIndex = Integer.parseInt(params.elementAt(1).toString());
	        		// each team set holds 24 teams; Random (-1) takes no offset
	        		if (setIndex > 0 && teamIndex >= 0) {
	        			// Multiplication binds before the shift, so set 2, place 5 gives (24 << 1)
	        			// + 5 = 53.
	        			teamIndex = (setIndex * 12 << 1) + teamIndex;
					}
	        		
					// A valid index makes that team the user's and moves to opponent choice (18);
					// an index out of range other than -1 leaves the flags cleared and stays in
					// 17.
					if (teamIndex >= 0 && teamIndex < teams.length) {
						teams[teamIndex].flags |= 1;
						
						targetState = 18;
						
						clearPlayerFlags(2);
					} else if (teamIndex == -1) {
						// The draw moves forward, wrapping at the end, past teams already flagged;
						// with every flag cleared above, the first draw is always kept.
						int randomIndex = randomBelow(teams.length);
						while ((teams[randomIndex].flags & 3) != 0) {
							randomIndex++;
							
							if (randomIndex == teams.length) {
								randomIndex = 0;
							}
						}
						
						teams[randomIndex].flags |= 1;
						
						targetState = 18;
						
						clearPlayerFlags(2);
						
						// The list is rewritten to point at the random pick. Element 0 becomes its
						// set (index 53 gives set 2), and the list then ends with its place in that
						// set, as a team button sends it.
						if (setIndex != randomIndex / 24) {
							params.removeElementAt(0);
			    			params.insertElementAt(new Integer(randomIndex / 24), 0);
						}
						params.removeElementAt(1);
						params.addElement(new Integer(randomIndex % 24));
					}
	    		}
    		}
    		break;
    	case 18:
    		// Same decoding as case 17. A team with bit 2 is deselected, a team with neither bit
    		// is added, and the user's own team is ignored.
    		if (params.size() > 1) {
    			int setIndex = Integer.parseInt(params.elementAt(0).toString());
        		int teamIndex = Integer.parseInt(params.elementAt(1).toString());
        		if (setIndex > 0 && teamIndex >= 0) {
        			teamIndex = (setIndex * 12 << 1) + teamIndex;
				}
        		
				if (teamIndex >= 0 && teamIndex < teams.length) {
					if ((teams[teamIndex].flags & 2) != 0) {
						teams[teamIndex].flags &= ~2;
					} else if ((teams[teamIndex].flags & 1) == 0) {
						teams[teamIndex].flags |= 2;
					
						// The count includes the user's team, so with teamCount 8 the tournament
						// starts when the seventh opponent is picked.
						int count = 0;
						for (int i = 0; i < teams.length; i++) {
							if ((teams[i].flags & 3) != 0) {
								count++;
							}
						}
						
						// init, assignTeams and nextRound run in this order on the newly flagged
						// teams before the squad is attached and progress is saved.
						if (count == tournaments[tournamentIndex].teamCount) {
							targetState = 20;
							
							tournaments[tournamentIndex].init(0);
							tournaments[tournamentIndex].assignTeams(teams);
							tournaments[tournamentIndex].nextRound(teams);
							
							// loadSquad must run before saveTournament, which writes the selected
							// team's starters and subs arrays that loadSquad attaches here.
							loadSquad(Settings.teamSet, getSelectedTeam(), homePlayers, homeSubs);
							saveTournament(tournamentIndex);
						}
					}
				} else if (teamIndex == -1) {
					// Fills the places still open at random: with teamCount 8 and the user plus
					// two opponents flagged, five more teams get bit 2. The probe loop ends only
					// while an unflagged team remains, so teams.length must be at least teamCount.
					int randomCount = tournaments[tournamentIndex].teamCount;
					for (int i = 0; i < teams.length; i++) {
						if ((teams[i].flags & 3) != 0) {
							randomCount--;
						}
					}
					
					for (int i = 0; i < randomCount; i++) {
						int randomIndex = randomBelow(teams.length);
						while ((teams[randomIndex].flags & 3) != 0) {
							randomIndex++;
							
							if (randomIndex == teams.length) {
								randomIndex = 0;
							}
						}
						teams[randomIndex].flags |= 2;
					}
					
					targetState = 20;
					
					tournaments[tournamentIndex].init(0);
					tournaments[tournamentIndex].assignTeams(teams);
					tournaments[tournamentIndex].nextRound(teams);
					
					loadSquad(Settings.teamSet, getSelectedTeam(), homePlayers, homeSubs);
					saveTournament(tournamentIndex);
				}
    		}
    		break;
    	case 19:
    		tournaments[tournamentIndex].setWaiting();
    		break;
    	case 28:
    		{
	    		// Element 0 names the state to go to and element 1 the formation, which goes to
	    		// whichever match side holds the user's team. With fewer than two elements nothing
	    		// changes and state 24 follows.
	    		int nextState = 24;
	    		
	    		if (params.size() > 1) {
	    			nextState = Integer.parseInt(params.elementAt(0).toString());
	        		int formationType = Integer.parseInt(params.elementAt(1).toString());
	        		
	        		PlayerData team = getSelectedTeam();
	        		if (team.index == matchView.homeTeam.teamIndex) {
	        			matchView.homeTeam.formationId = formationType;
	        		} else {
	        			matchView.awayTeam.formationId = formationType;
	        		}
	        		
	        		// The list handed to the next state is replaced by -100 and null.
	        		params.removeAllElements();
	    			params.addElement(new Integer(-100));
	    			params.addElement(null);
	    		}
	    		
	    		targetState = nextState;
    		}
    		break;
    	case 32:
    		{
	    		// Element 0 is the state to go to and element 1 the chosen player's number. The
	    		// first pick is stored; a second, different pick swaps the two; picking the same
	    		// player twice only clears the pending pick.
	    		int nextState = 24;
	    		
	    		if (params.size() > 0) {
	    			nextState = Integer.parseInt(params.elementAt(0).toString());
	    			
	    			if (params.size() > 1) {
	    				int playerNumber = Integer.parseInt(params.elementAt(1).toString());
	    				
	    				if (pendingSwapId == -1) {
	    					pendingSwapId = playerNumber;
	    				} else {
							if (pendingSwapId != playerNumber) {
								// isSubstitution ends true only when exactly one of the two
								// players is a sub; two subs or two starters make an ordinary
								// swap. isFirstSub says the first pick was the sub.
								boolean isSubstitution = false;
								boolean isFirstSub = false;
								
								Team teamSlot = getTeamSide(getSelectedTeam().index);
								
								Player a = findStarter(teamSlot, pendingSwapId);
				    			if (a == null) {
				    				a = findSub(teamSlot, pendingSwapId);
				    				
				    				isSubstitution = true;
				    				isFirstSub = true;
				    			}
				    			
				    			Player b = findStarter(teamSlot, playerNumber);
				    			if (b == null) {
				    				b = findSub(teamSlot, playerNumber);
				    				
				    				isSubstitution = isSubstitution ? false : true;
				    			}
				        		
				    			// With return state 24 the squad records are swapped as well as
				    			// the match players, and no substitution rule applies.
				    			if (nextState == 24) {
				        			PlayerData team = getSelectedTeam();
				        			
				        			PlayerRecord slotA = findPlayerByNumber(team, pendingSwapId);
				        			PlayerRecord slotB = findPlayerByNumber(team, playerNumber);
				        			if (slotA != null && slotB != null) {
				            			// PlayerRecord fields are exchanged except bonus and
				            			// excluded, which stay with the slot.
				            			PlayerRecord temp = new PlayerRecord();
				            			temp.name = slotA.name;
				            			temp.role = slotA.role;
				            			temp.number = slotA.number;
				            			temp.special = slotA.special;
				            			temp.control = slotA.control;
				            			temp.speed = slotA.speed;
				            			temp.shoot = slotA.shoot;
				            			temp.pass = slotA.pass;
				            			temp.stamina = slotA.stamina;
				            			temp.strength = slotA.strength;
				            			temp.jump = slotA.jump;
				            			
				            			slotA.name = slotB.name;
				            			slotA.role = slotB.role;
				            			slotA.number = slotB.number;
				            			slotA.special = slotB.special;
				            			slotA.control = slotB.control;
				            			slotA.speed = slotB.speed;
				            			slotA.shoot = slotB.shoot;
				            			slotA.pass = slotB.pass;
				            			slotA.stamina = slotB.stamina;
				            			slotA.strength = slotB.strength;
				            			slotA.jump = slotB.jump;
				            			
				            			slotB.name = temp.name;
				            			slotB.role = temp.role;
				            			slotB.number = temp.number;
				            			slotB.special = temp.special;
				            			slotB.control = temp.control;
				            			slotB.speed = temp.speed;
				            			slotB.shoot = temp.shoot;
				            			slotB.pass = temp.pass;
				            			slotB.stamina = temp.stamina;
				            			slotB.strength = temp.strength;
				            			slotB.jump = temp.jump;
				        			}
				        			
				        			swapPlayers(a, b, false);
				        			
				        			// For a starter and sub pair, element 1 is replaced by the
				        			// first pick's number.
				        			if (isSubstitution) {
				        				params.setElementAt(new Integer(pendingSwapId), 1);
				        			}
				        		} else if (!isSubstitution) {
				        			swapPlayers(a, b, false);
					        	} else {
				        			boolean swapAllowed = true;
				        			
				        			// a player already substituted off cannot come back
				        			if (isFirstSub) {
					        			// Rows below confirmedSubstitutions were confirmed when the
					        			// match last resumed. Column 0 holds the number that went
					        			// off, so finding a player there blocks bringing them
					        			// back.
					        			for (int i = 0; i < Tournament.confirmedSubstitutions; i++) {
					            			if (a.number == Tournament.substitutions[i][0]) {
					            				swapAllowed = false;
					            				break;
					            			}
					            		}
				        			} else {
					        			for (int i = 0; i < Tournament.confirmedSubstitutions; i++) {
					            			if (b.number == Tournament.substitutions[i][0]) {
					            				swapAllowed = false;
					            				break;
					            			}
					            		}
				        			}
				            		
				            		if (swapAllowed) {
				            			int existingIndex = -1;
				                		// Rows from confirmedSubstitutions up to substitutionCount
				                		// are pending, and picking the same pair again, in either
				                		// order, finds its row and undoes it. A confirmed row cannot be reached
				                		// here, because its outgoing player is blocked above.
				                		for (int i = 0; i < Tournament.substitutionCount; i++) {
				                			if ((a.number == Tournament.substitutions[i][0]
				                					&& b.number == Tournament.substitutions[i][1]) ||
				                					(a.number == Tournament.substitutions[i][1]
			                					&& b.number == Tournament.substitutions[i][0])) {
				                				existingIndex = i;
				                				break;
				                			}
				                		}
				                		
				                		if (existingIndex != -1) {
				                			// Removal shifts later rows down one place, reading
				                			// rows up to substitutionCount - 1.
				                			for (int i = existingIndex;
				                					i < Tournament.substitutionCount - 1; i++) {
				                				Tournament.substitutions[i][0] = Tournament.substitutions[i + 1][0];
				                				Tournament.substitutions[i][1] = Tournament.substitutions[i + 1][1];
				                			}
				                			
				                			Tournament.substitutionCount--;
				                		} else if (Tournament.substitutionCount < Tournament.maxSubstitutions) {
				                			// A new row stores the starter's number in column 0
				                			// and the sub's in column 1, whichever was picked
				                			// first. Example: sub 14 then starter 3 gives row (3,
				                			// 14).
				                			if (isFirstSub) {
				                				Tournament.substitutions[Tournament.substitutionCount][0]
				                				            = b.number;
				                				Tournament.substitutions[Tournament.substitutionCount][1]
				                				            = a.number;
				                			} else {
				                				Tournament.substitutions[Tournament.substitutionCount][0]
				                				            = a.number;
				                				Tournament.substitutions[Tournament.substitutionCount][1]
				                				            = b.number;
				                			}
				                			Tournament.substitutionCount++;
				                		} else {
				                			// maxSubstitutions substitutions are pending already.
				                			swapAllowed = false;
				                		}
				                	}
				                	
				            		// Undoing a pending row also runs swapPlayers, which puts the
				            		// two players back where they were.
				            		if (swapAllowed) {
				                		swapPlayers(a, b, false);
				                		
				                		params.setElementAt(new Integer(pendingSwapId), 1);
				            		} else {
				            			// Element 1 survives the removal of element 0 below, so
				            			// the message reaches the team screen.
				            			params.setElementAt("SUBSTITUTION NOT POSSIBLE!", 1);
				            		}
				        		}
			            	}
							
							// Cleared after any second pick, including the same player picked
							// twice.
							pendingSwapId = -1;
						}
						
						// Worked list: a first pick [24, 7] becomes [7, null]; a following starter
						// and sub pick [24, 12] becomes [24, 7], then [7, null].
						params.addElement(null);
	    			}
					
					params.removeElementAt(0);
	    		} else {
	    			// An empty list abandons any pending pick and goes to state 24.
	    			pendingSwapId = -1;
	    		}
	    		
	    		targetState = nextState;
    		}
    		break;
    	case 34:
    		// Plays the next round of the current tournament and shows state 20.
    		targetState = 20;
    		
			tournaments[tournamentIndex].nextRound(teams);
    		break;
    	case 39:
    		{
    			// Choosing the set already loaded skips reloading, and a set that fails to load
    			// keeps the current teams and set number. With a parameter team choice (17)
    			// follows; without one the command's own state 39 is entered.
    			if (params != null && params.size() > 0) {
        			int index = Integer.parseInt(params.elementAt(0).toString());
        			
        			if (index != Settings.teamSet) {
        				PlayerData[] localTeams = loadTeamSet(index);
            			
            			if (localTeams != null) {
            				teams = localTeams;
            				
            				Settings.teamSet = index;
            			}
        			}
        			
        			targetState = 17;
        			
        			params.removeAllElements();
        		}
    		}
    		break;
    	case 41:
    		if (params != null && params.size() > 0) {
    			// A parameter sets the league's team count and opens state 5 without changing
    			// tournamentIndex; with none, state 5 opens only to resume a league already in
    			// progress, otherwise state 41 is entered.
    			Tournament league = tournaments[2];
    			league.teamCount = Integer.parseInt(params.elementAt(0).toString());
    			
    			params.removeAllElements();
    			
    			targetState = 5;
    		} else {
    			Tournament league = tournaments[2];
    			if (league.isInProgress()) {
    				tournamentIndex = 2;
        			
        			targetState = 5;
    			}
    		}
    		break;
    	case 42:
    		// Builds a URL box of up to 50 characters prefilled with the default URL and hands it
    		// to dispatchCommand(-16); the base handleEvent is skipped, and commandAction handles
    		// the box's buttons.
    		if (params == null || params.size() <= 0) {
    	    	return false;
    	    }
    		Vector views = new Vector();
			urlBox = new TextBox(
			"ENTER URL", Settings.defaultUrl, 50,
					TextField.URL);
			urlBox.addCommand(okCommand);
			urlBox.addCommand(cancelCommand);
			urlBox.setCommandListener(this);
			
			views.addElement(urlBox);
			dispatchCommand(-16, views);
    		return false;
    	case 48:
    	case 49:
			// Both commands set up a fresh tournament in slot 1: 49 calls init(1), 48 calls
			// init(0), and then the teams are assigned and the first round built before state 20.
			tournamentIndex = 1;
			if (cmdType == 49) {
				tournaments[tournamentIndex].init(1);
			} else {
				tournaments[tournamentIndex].init(0);
			}
			tournaments[tournamentIndex].assignTeams(teams);
			
			tournaments[tournamentIndex].nextRound(teams);
			
    		targetState = 20;
    		break;
    	case 94:
    		// The form's values arrive as one Integer per option, read according to the state that
    		// is open: 11 graphics, 12 sound, 13 match rules, 14 controls. For on/off options,
    		// index 0 means on.
    		switch (currentState.stateId) {
    		case 11:
    			Settings.graphicsSize = ((Integer) params.elementAt(0)).intValue();
    			Settings.pitchStyle = ((Integer) params.elementAt(1)).intValue();
    			break;
    		case 12:
    			{
    				// With sound on, the music player is created on first need and restarted when
    				// menu music was just switched on or had no player; switching music off stops
    				// it; sound off disables the whole manager.
    				boolean menuMusicWasOn = Settings.menuMusic;
    				
    				Settings.soundOn = ((Integer) params.elementAt(0)).intValue() == 0;
    				Settings.menuMusic = ((Integer) params.elementAt(1)).intValue() == 0;
    				
    				if (Settings.soundOn) {
    					if (!SoundManager.getInstance().isEnabled()) {
    						SoundManager.getInstance().setEnabled(true);
    					}
    					
    					if (Settings.menuMusic) {
    						if (!menuMusicWasOn || soundHandle == -1) {
    							if (soundHandle == -1) {
    								soundHandle = SoundManager.getInstance().addPlayer("/sfx-menu.wav",
    										"audio/x-wav", 0xffffffff);
    							}
    							SoundManager.getInstance().restart(soundHandle);
    						}
    					} else if (menuMusicWasOn) {
    						SoundManager.getInstance().stop(soundHandle);
    					}
    				} else if (SoundManager.getInstance().isEnabled()) {
    					SoundManager.getInstance().setEnabled(false);
    				}
    				
    				Settings.gameSfx = ((Integer) params.elementAt(2)).intValue() == 0;
    				Settings.gameBuzz = ((Integer) params.elementAt(3)).intValue() == 0;
    			}
    			break;
    		case 13:
    			Settings.difficulty = ((Integer) params.elementAt(0)).intValue();
    			Settings.matchLength = ((Integer) params.elementAt(1)).intValue();
    			Settings.replay = ((Integer) params.elementAt(2)).intValue() == 0;
    			Settings.randomFormation = ((Integer) params.elementAt(3)).intValue() == 0;
    			Settings.wind = ((Integer) params.elementAt(4)).intValue() == 0;
    			break;
    		case 14:
    			Settings.controlMode = ((Integer) params.elementAt(0)).intValue();
    			Settings.releaseAsFire = ((Integer) params.elementAt(1)).intValue() == 0;
    			break;
    		}
    		
    		((SoccerClient) GameMidlet.getInstance()).saveSettings();
    		
    		// Settings are saved for every form before state 7 opens.
    		targetState = 7;
    		break;
    	case 96:
    	case 97:
    		// 96 turns sound on and 97 off; soundOn is then read back from the manager rather than
    		// from the command. Music starts only with both sound and menu music on, and state 26
    		// follows while showIntro is set, otherwise state 1.
    		SoundManager.getInstance().setEnabled(cmdType == 96 ? true : false);
			
			Settings.soundOn = SoundManager.getInstance().isEnabled();
			
			if (Settings.soundOn && Settings.menuMusic) {
				soundHandle = SoundManager.getInstance().addPlayer("/sfx-menu.wav",
			    		"audio/x-wav", 0xffffffff);
				SoundManager.getInstance().restart(soundHandle);
			}
			
			if (Settings.showIntro) {
				targetState = 26;
			} else {
				targetState = 1;
			}
			break;
    	}
    	
        return super.handleEvent(new ActionEvent(targetState, params));
    }
    
	protected final boolean canEnter(ScreenState newState) {
    	// Returns true for every state except the cases that set eventHandled to false: a practice
    	// match, 22, 46, 47 and 93.
    	boolean eventHandled = true;
    	
	    if (!initialized) {
	    	GameMidlet.getInstance().hideSplash();
	    	
	    	initialized = true;
	    }
    	
    	switch (newState.stateId) {
    	case 17:
    	case 18:
    		{
	    		// Rebuilds the focus path from the menu controller: the panel gets the row's tag
	    		// and the row gets the item's tag, or the panel gets the item's tag when no row is
	    		// focused. Nothing is added unless a panel and an item are focused.
	    		MenuScreen menu = (MenuScreen) controller;
	        	if (menu.focusPanel != null && menu.focusItem != null) {
	        		if (menu.focusRow != null) {
	        			TargetSlot values = new TargetSlot();
	    				values.target = menu.focusPanel;
	    				values.index = menu.focusRow.getTag();
	    				newState.children.addElement(values);
	    				
	    				values = new TargetSlot();
	    				values.target = menu.focusRow;
	    				values.index = menu.focusItem.getTag();
	    				newState.children.addElement(values);
	        		} else {
	        			TargetSlot values = new TargetSlot();
	    				values.target = menu.focusPanel;
	    				values.index = menu.focusItem.getTag();
	    				newState.children.addElement(values);
	        		}
	        	}
    		}
        	break;
    	case 20:
    	case 25:
    		{
	    		final Tournament tournament = tournaments[tournamentIndex];
	    		// A match starts only when the current tournament has one for the user. Type 1 is
	    		// a practice match, a penalty shoot-out when bit 0 of seed is set.
	    		if (tournament.hasUserMatch(teams)) {
	    			// Each match, PLAY AGAIN's too, starts with no substitutions made.
	    			Tournament.confirmedSubstitutions = Tournament.substitutionCount = 0;
	    			boolean practice;
	    			boolean penalties;
	    			int userTeamSlot;
	    			// Practice puts the user in slot 0; other types use whichever side of the
	    			// user's fixture has bit 1.
	    			switch (tournament.type) {
	    			case 1:
	    				practice = true;
	    				
	    				penalties = (tournament.seed & 1) != 0 ?
	    						true : false;
	    				userTeamSlot = 0;
	    				break;
	    			default:
	    				practice = false;
	    				penalties = false;
	    				if ((teams[tournament.matches[tournament.userMatch].homeTeam].flags
	    						& 1) != 0) {
	    					userTeamSlot = tournament.matches[tournament.userMatch].homeTeam;
						} else {
							userTeamSlot = tournament.matches[tournament.userMatch].awayTeam;
						}
	    				break;
	    			}
	    			
	    			// sfx and buzz take GAME SFX and GAME BUZZ only while sound is on.
	    			boolean sfx = false;
	            	if (Settings.soundOn) {
	            		sfx = Settings.gameSfx;
	            	}
	                
	                // A practice match uses fixed match settings instead of the user's and goes
	                // straight to state 22, which starts the match thread.
	                if (practice) {
	    				matchView.startMatch(tournament.matches[tournament.userMatch].homeTeam,
	                            tournament.matches[tournament.userMatch].awayTeam, userTeamSlot, 1,
	                            0, Settings.graphicsSize,
	                            4, Settings.controlMode,
	                            Settings.releaseAsFire, practice,
	                            penalties, Settings.replay, tournament.isKnockout(),
	                            sfx, false, Settings.wind,
	                            getWidth(), getHeight());
	    				
	    				// Command 22 follows at once; canEnter's case 22 is where the match thread
	    				// starts.
	    				handleCommand(22, null);
	    				eventHandled = false;
	    				break;
	    			}
	                
	            	boolean buzz = false;
	            	if (Settings.soundOn) {
	            		buzz = Settings.gameBuzz;
	            	}
	            	
					// A non-practice match uses the user's match length, difficulty, pitch style
					// and buzz setting. When hasUserMatch is false no match starts and true is
					// returned.
					matchView.startMatch(tournament.matches[tournament.userMatch].homeTeam,
	                        tournament.matches[tournament.userMatch].awayTeam, userTeamSlot,
	                        Settings.matchLength, Settings.difficulty, Settings.graphicsSize,
	                        Settings.pitchStyle, Settings.controlMode, Settings.releaseAsFire,
	                        practice, penalties, Settings.replay, tournament.isKnockout(),
	                        sfx, buzz, Settings.wind,
	                        getWidth(), getHeight());
	    		}
    		}
    		break;
    	case 22:
    		matchView.startThread();
    		eventHandled = false;
    		break;
    	case 24:
    	case 31:
    		{
	    		// Same focus rebuild as for 17 and 18 with the two upper targets swapped: the row
	    		// gets the panel's tag and the panel the item's tag.
	    		MenuScreen menu = (MenuScreen) controller;
	        	if (menu.focusPanel != null && menu.focusItem != null) {
	        		if (menu.focusRow != null) {
	        			TargetSlot values = new TargetSlot();
	    				values.target = menu.focusRow;
	    				values.index = menu.focusPanel.getTag();
	    				newState.children.addElement(values);
	    				
	    				values = new TargetSlot();
	    				values.target = menu.focusPanel;
	    				values.index = menu.focusItem.getTag();
	    				newState.children.addElement(values);
	        		} else {
	        			TargetSlot values = new TargetSlot();
	    				values.target = menu.focusPanel;
	    				values.index = menu.focusItem.getTag();
	    				newState.children.addElement(values);
	        		}
	        	}
    		}
        	break;
    	case 35:
    		// An outcome of 1 adds a win and 2 a loss to the counter of tournament type 2, 3 or 4;
    		// settings are saved on either outcome even for other types, and the tournament is
    		// saved whatever the outcome.
    		if (tournaments[tournamentIndex].getUserOutcome(teams) == 1) {
    			switch (tournaments[tournamentIndex].type) {
    			case 2:
    				Settings.winsLeague++;
    				break;
    			case 3:
    				Settings.winsCup++;
    				break;
    			case 4:
    				Settings.winsCustom++;
    				break;
    			}
    			
    			((SoccerClient) GameMidlet.getInstance()).saveSettings();
    		} else if (tournaments[tournamentIndex].getUserOutcome(teams) == 2) {
    			switch (tournaments[tournamentIndex].type) {
    			case 2:
    				Settings.lossesLeague++;
    				break;
    			case 3:
    				Settings.lossesCup++;
    				break;
    			case 4:
    				Settings.lossesCustom++;
    				break;
    			}
    			
    			((SoccerClient) GameMidlet.getInstance()).saveSettings();
    		}
    		
    		saveTournament(tournamentIndex);
    		break;
    	case 46:
    		if (tournaments[tournamentIndex].type != 1) {
        		// Every substitution so far is marked as confirmed, so case 32 can no longer
        		// undo them or bring those players back.
        		Tournament.confirmedSubstitutions = Tournament.substitutionCount;
        		
        		PlayerData team = getSelectedTeam();
        		Team teamSlot = getTeamSide(team.index);
	    		// A player on the pitch whose squad slot has a negative bonus, which applyTactics
	    		// gives to bench players, gets stoppageMinutes added to its stamina. With 3 stoppage
	    		// minutes, stamina rises by 3.
	    		for (int i = 0; i < teamSlot.players.length; i++) {
					PlayerRecord slot = findPlayerByNumber(team, teamSlot.players[i].number);
					if (slot != null && slot.bonus < 0) {
						teamSlot.players[i].staminaSkill += matchView.stoppageMinutes;
					}
				}
        	}
    		
    		// Shows the match canvas with menu music stopped; this state returns false.
    		showMatch(true);
    		eventHandled = false;
    		break;
    	case 47:
    		matchView.endMatch();
    		
    		eventHandled = false;
    		break;
    	case 93:
    		// Packs command code 94 with the default view's children and hands them to
    		// dispatchCommand(-14).
    		Vector contents = new Vector();
			contents.addElement(new Integer(94));
			contents.addElement(defaultView.getChildren(true));
			dispatchCommand(-14, contents);
			
			eventHandled = false;
			break;
    	}
    	
    	return eventHandled;
	}
	
    public final void commandAction(Command cmd, Displayable view) {
        // Only the URL box's buttons are handled. OK sends command 44 with the typed URL, and
        // either button returns to this screen and drops the box.
        if (urlBox != null) {
        	if (cmd == okCommand) {
        		Vector url = new Vector();
        		url.addElement(urlBox.getString());
        		
        		handleCommand(44, url);
        	}
        	
        	// Both buttons land here: the canvas becomes current again with its default view.
        	setView(defaultView);
        	
        	Display.getDisplay(GameMidlet.getInstance())
        			.setCurrent(this);
        	
        	urlBox = null;
        }
    }
    
    protected final Widget[] buildItems(ScreenState state) {
        // Each state's items are turned into a widget array as they stand.
        return ScreenCanvas.toArray(state.items);
    }
    
    /**
     * Only target state 0 is claimed.
     */
    protected final boolean canHandle(int state) {
    	if (state == 0) {
    		return true;
    	}
    	
    	return false;
    }
    
    protected final void onExit() {
        // Leaving this screen closes the whole application.
        GameMidlet.getInstance().exit();
    }
	
	private StringBuffer readResource(String fileName) {
		// Reads one byte at a time and stores each as a char, so the text is not decoded from
		// UTF-8. A read error keeps what was read so far, and a missing resource gives an empty
		// buffer because the null stream fails inside the try.
		InputStream in = getClass().getResourceAsStream(fileName);
		StringBuffer data = new StringBuffer();
		
		try {
			int byteValue;
			while ((byteValue = in.read()) != -1) {
				data.append((char) byteValue);
			}
		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		
		return data;
	}
	
	private PlayerData[] loadTeams(String fileName) {
		PlayerData[] teams = null;
		
		StringBuffer textBuffer = readResource(fileName);
		
		String text = textBuffer.toString();
		
		// Each ';' ends one field and each newline ends one team. Fields after the eleventh, text
		// after a line's last ';' such as a carriage return, and a final line with no newline are
		// dropped. Rating and formation are decimal, colours hexadecimal.
		int columnIndex = 0;int startIndex = 0;int fieldCount = 0;
        Vector teamList = new Vector();
        PlayerData team = new PlayerData();
        for (int i = 0; i < text.length(); i++) {
        	switch (textBuffer.charAt(i)) {
	    		case ';':
	    			{
	    				String value = text.substring(startIndex, i);
	    				
	    				switch (columnIndex) {
		    				case 0:
		    					team.name = value;
		    					break;
		    				case 1:
		    					team.rating = Integer.parseInt(value);
		    					break;
		    				case 2:
		    					team.formationId = Integer.parseInt(value);
		    					break;
		    				case 3:
		    					team.primaryColor = Integer.parseInt(value, 16);
		    					break;
		    				case 4:
		    					team.secondaryColor = Integer.parseInt(value, 16);
		    					break;
		    				case 5:
		    					team.accentColor = Integer.parseInt(value, 16);
		    					break;
		    				case 6:
		    					team.keeperColor = Integer.parseInt(value, 16);
		    					break;
		    				case 7:
		    					team.contrastPrimary = Integer.parseInt(value, 16);
		    					break;
		    				case 8:
		    					team.contrastSecondary = Integer.parseInt(value, 16);
		    					break;
		    				case 9:
		    					team.contrastAccent = Integer.parseInt(value, 16);
		    					break;
		    				case 10:
		    					team.contrastKeeper = Integer.parseInt(value, 16);
		    					break;
	    				}
	    				
	    				columnIndex++;
	    				startIndex = i + 1;
	    			}
	    			break;
	    		case '\n':
	    			{
		    			team.index = fieldCount;
		    			team.coachName = new StringBuffer().append("COACH ").append(fieldCount + 1).toString();
	    				teamList.addElement(team);
	    				if (i < text.length()) {
		    				team = new PlayerData();
	    				}
	    				fieldCount++;
	    				columnIndex = 0;
	    				startIndex = i + 1;
	    			}
	    			break;
        	}
        }
		
		teams = new PlayerData[teamList.size()];
        teamList.copyInto(teams);
		
		return teams;
	}
	
	public final int randomBelow(int bound) {
		// Callers use the result as an index into an array of length bound.
		return SoccerClient.randomInt(bound);
	}
	
	public final Image loadImage(String fileName) {
		return GameMidlet.loadImage(fileName);
	}
	
	public final boolean handleBack() {
		// While another display, such as the match canvas, is current, back pauses the match and
		// returns true; on this canvas it stops menu music and returns false.
		if (Display.getDisplay(GameMidlet.getInstance()).getCurrent() != this) {
			matchView.pauseMatch();
			
            return true;
        }
		
		if (Settings.menuMusic) {
			SoundManager.getInstance().stop(soundHandle);
		}
		
		return false;
	}
	
	public final void showMatch(boolean option) {
		// true swaps to the match canvas and stops menu music; false brings this canvas back and
		// restarts the music.
		if (option) {
			if (Settings.menuMusic) {
				SoundManager.getInstance().stop(soundHandle);
			}
			
			Display.getDisplay(GameMidlet.getInstance()).setCurrent(matchView);
		} else {
			Display.getDisplay(GameMidlet.getInstance()).setCurrent(this);
			
			if (Settings.menuMusic) {
				SoundManager.getInstance().restart(soundHandle);
			}
		}
	}
	
	public final void applyTactics() {
		// For non-practice tournaments starters get bonus stoppageMinutes and subs without a
		// positive bonus get its negative: with 3 minutes, 3 and -3. Case 46 later adds stamina to
		// on-pitch players whose slot is negative. Command 45 is sent in every case.
		if (tournaments[tournamentIndex].type != 1) {
    		PlayerData team = getSelectedTeam();
    		for (int i = 0; i < team.starters.length; i++) {
    			team.starters[i].bonus = matchView.stoppageMinutes;
    		}
    		for (int i = 0; i < team.subs.length; i++) {
    			if (team.subs[i].bonus <= 0) {
    				team.subs[i].bonus = -matchView.stoppageMinutes;
    			}
    		}
    	}
		
		handleCommand(45, null);
	}
	
	/**
	 * Makes up to two changes. Pass 0 looks at starters with place 6 or less and subs with place 3
	 * or less; pass 1 looks at place 6 or more and 2 or more. In each pass the starter with the
	 * lowest stamina goes off for the sub with the highest sum of control, speed, shoot and pass
	 * skills.
	 */
	public final void autoPickTeam(Team teamSlot) {
    	int loop = 0;
    	// idA and idB keep pass 0's starter and sub positions, so pass 1 does not pick the slots
    	// just swapped. idB starts at 0, so sub 0 is skipped in pass 0 and also in pass 1 unless
    	// pass 0 chose another sub.
    	int idA = 0; int idB = 0;
    	
    	Player a = null;
    	for (loop = 0; loop < 2; loop++) {
    		// Only starters whose stamina is below 100 qualify.
    		int lowestStamina = 100;
    		
    		a = null;
    		// Starting at 1 keeps the first starter out of both passes; ties keep the earlier
    		// player because the test is strict.
    		for (int i = 1; i < teamSlot.players.length; i++) {
        		if (i != idA) {
					if ((loop == 0 && teamSlot.players[i].place <= 6) 
							|| (loop == 1 && teamSlot.players[i].place >= 6)) {
						if (teamSlot.players[i].staminaSkill < lowestStamina) {
		        			a = teamSlot.players[i];
		        			
		        			lowestStamina = teamSlot.players[i].staminaSkill;
		        			
		        			if (loop == 0) {
		        				idA = i;
		        			}
						}
					}
        		}
    		}
    		
    		if (a != null) {
    			int bestSkills = 0;
    			
    			Player b = null;
            	for (int i = 0; i < teamSlot.subs.length; i++) {
            		// Subs with place 1 are never picked. Example: two subs fitting the pass with
            		// skill sums 20 and 24 give the 24; a sum of 0 is never chosen.
            		if (i != idB && teamSlot.subs[i].place != 1) {
            			if ((loop == 0 && teamSlot.subs[i].place <= 3 
    							|| loop == 1 && teamSlot.subs[i].place >= 2)) {
    						int skills = teamSlot.subs[i].controlSkill
    								+ teamSlot.subs[i].speedSkill
    								+ teamSlot.subs[i].shootSkill
    								+ teamSlot.subs[i].passSkill;
    						if (skills > bestSkills) {
            					b = teamSlot.subs[i];
    		        			bestSkills = skills;
    		        			
    		        			if (loop == 0) {
    		        				idB = i;
    		        			}
    		        		}
    					}
        			}
            	}
            	
            	// No swap happens in a pass that finds no starter or no sub.
            	if (b != null) {
            		swapPlayers(a, b, false);
    			}
    		}
    	}
    }
	
	public final void reportResult(int homeScore, int awayScore) {
		// Records the user's score; type 0 then sends 25, type 1 sends 1, and types 2 to 4 update
		// standings, save progress and send 23. Any other type only stores the score.
		final Tournament tournament = tournaments[tournamentIndex];
        tournament.matches[tournament.userMatch].homeScore = homeScore;
        tournament.matches[tournament.userMatch].awayScore = awayScore;
        
        switch (tournament.type) {
        case 0:
        	handleCommand(25, null);
			return;
		case 1:
			handleCommand(1, null);
			return;
        case 2:
        case 3:
        case 4:
			tournament.updateStandings(teams);
			
			saveTournament(tournamentIndex);
			
			handleCommand(23, null);
			break;
        }
	}
	
	public static boolean applyRole(PlayerRecord slot,
			Player player, int playerIndex, int formationType) {
		// invalidPlayer starts true, so a role other than 1 to 4 or a formation outside 0 to 8
		// counts as out of position.
		boolean invalidPlayer = true;
		
		// Role 1 fits only index 0 and role 3 any index 1 to 10 in every formation; role 2 runs
		// from 1 up to 6, 7, 8 or 9 and role 4 from 4, 5 or 6 up to 10, by formation. Example:
		// formation 3 rejects a role 2 record at index 7.
		switch (formationType) {
		case 0:
			switch (slot.role) {
			case 1:
				invalidPlayer = playerIndex == 0 ? false : true;
				break;
			case 2:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 8 ? false : true;
				break;
			case 3:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 10 ? false : true;
				break;
			case 4:
				invalidPlayer = playerIndex >= 5 && playerIndex <= 10 ? false : true;
				break;
			}
			break;
		case 1:
			switch (slot.role) {
			case 1:
				invalidPlayer = playerIndex == 0 ? false : true;
				break;
			case 2:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 7 ? false : true;
				break;
			case 3:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 10 ? false : true;
				break;
			case 4:
				invalidPlayer = playerIndex >= 5 && playerIndex <= 10 ? false : true;
				break;
			}
			break;
		case 2:
			switch (slot.role) {
			case 1:
				invalidPlayer = playerIndex == 0 ? false : true;
				break;
			case 2:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 7 ? false : true;
				break;
			case 3:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 10 ? false : true;
				break;
			case 4:
				invalidPlayer = playerIndex >= 4 && playerIndex <= 10 ? false : true;
				break;
			}
			break;
		case 3:
			switch (slot.role) {
			case 1:
				invalidPlayer = playerIndex == 0 ? false : true;
				break;
			case 2:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 6 ? false : true;
				break;
			case 3:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 10 ? false : true;
				break;
			case 4:
				invalidPlayer = playerIndex >= 5 && playerIndex <= 10 ? false : true;
				break;
			}
			break;
		case 4:
			switch (slot.role) {
			case 1:
				invalidPlayer = playerIndex == 0 ? false : true;
				break;
			case 2:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 8 ? false : true;
				break;
			case 3:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 10 ? false : true;
				break;
			case 4:
				invalidPlayer = playerIndex >= 6 && playerIndex <= 10 ? false : true;
				break;
			}
			break;
		case 5:
			switch (slot.role) {
			case 1:
				invalidPlayer = playerIndex == 0 ? false : true;
				break;
			case 2:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 9 ? false : true;
				break;
			case 3:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 10 ? false : true;
				break;
			case 4:
				invalidPlayer = playerIndex >= 5 && playerIndex <= 10 ? false : true;
				break;
			}
			break;
		case 6:
			switch (slot.role) {
			case 1:
				invalidPlayer = playerIndex == 0 ? false : true;
				break;
			case 2:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 7 ? false : true;
				break;
			case 3:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 10 ? false : true;
				break;
			case 4:
				invalidPlayer = playerIndex >= 6 && playerIndex <= 10 ? false : true;
				break;
			}
			break;
		case 7:
			switch (slot.role) {
			case 1:
				invalidPlayer = playerIndex == 0 ? false : true;
				break;
			case 2:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 8 ? false : true;
				break;
			case 3:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 10 ? false : true;
				break;
			case 4:
				invalidPlayer = playerIndex >= 4 && playerIndex <= 10 ? false : true;
				break;
			}
			break;
		case 8:
			switch (slot.role) {
			case 1:
				invalidPlayer = playerIndex == 0 ? false : true;
				break;
			case 2:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 9 ? false : true;
				break;
			case 3:
				invalidPlayer = playerIndex >= 1 && playerIndex <= 10 ? false : true;
				break;
			case 4:
				invalidPlayer = playerIndex >= 6 && playerIndex <= 10 ? false : true;
				break;
			}
			break;
		}
		
		// excluded records whether the penalty is in force, so it is taken at most once: a role 4
		// record placed at index 2 in formation 0 loses 2 once, and moving it to index 5 returns
		// the 2.
		int value = 0;
		
		// a player out of position loses 2 on every attribute, and gets it back when moved into position
		if (slot.excluded) {
			if (!invalidPlayer) {
				value += 2;
			}
		} else if (invalidPlayer) {
			value -= 2;
		}
		
		if (value != 0) {
			player.controlSkill += value;
			player.speedSkill += value;
			player.shootSkill += value;
			player.passSkill += value;
			player.staminaSkill += value;
			player.strengthSkill += value;
			player.jumpSkill += value;
		}
		
		slot.excluded = invalidPlayer;
		return slot.excluded;
	}
	
	/**
	 * Each of the seven skills gets +2, or +4 for the special player, plus another +2 for the
	 * CPU side at difficulty 1. In that case a special player's skill of 5 becomes 11.
	 */
	private static void copyPlayerData(PlayerRecord slot, Player player,
			int place, boolean cpuSide) {
		int offset = 2;
		if (slot.special) {
			offset = 4;
		}
		if (cpuSide && Settings.difficulty == 1) {
			offset += 2;
		}
		
		player.label = slot.name;
		player.number = slot.number;
		// place comes from the caller, the line-up index for starters and the role for subs;
		// active is not set here.
		player.place = place;
		player.controlSkill = slot.control + offset;
		player.speedSkill = slot.speed + offset;
		player.shootSkill = slot.shoot + offset;
		player.passSkill = slot.pass + offset;
		player.staminaSkill = slot.stamina + offset;
		player.strengthSkill = slot.strength + offset;
		player.jumpSkill = slot.jump + offset;
	}
	
	private void loadSquad(int teamSet, PlayerData team, PlayerRecord[] starters,
			PlayerRecord[] subs) {
		// The given arrays become the team's squad and are filled in place, so the team shares
		// whichever pair the caller supplies.
		team.starters = starters;
		team.subs = subs;
		
		if (teamSet == 0) {
			// Example: rating 40 gives 8 - 5 = 3, so qualityLevel 6, and each starter skill is the
			// larger of 3 and a randomBelow(6) draw, plus 2. Ratings of 64 or more give
			// qualityLevel 3; rating 0 gives 11.
			int qualityLevel = Math.max(0, 8 - team.rating / 8) + 3;
			
			int specialIndex = randomBelow(team.starters.length);
			for (int i = 0; i < team.starters.length; i++) {
				PlayerRecord slot = team.starters[i];
				// Starter roles by index: 0 gets 1, 1 to 4 get 2, 5 to 8 get 3, 9 and 10 get 4;
				// numbers run 1 to 11 and one random starter is special.
				if (i == 0) {
					slot.role = 1;
				} else if (i < 5) {
					slot.role = 2;
				} else if (i < 9) {
					slot.role = 3;
				} else {
					slot.role = 4;
				}
				slot.number = i + 1;
				slot.name = new StringBuffer().append("PLAYER ").append(
						slot.number).toString();
				slot.special = specialIndex == i ? true : false;
				slot.excluded = false;
				slot.bonus = 0;
				slot.control = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 2;
				slot.speed = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 2;
				slot.shoot = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 2;
				slot.pass = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 2;
				slot.stamina = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 2;
				slot.strength = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 2;
				slot.jump = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 2;
			}
			
			for (int i = 0; i < team.subs.length; i++) {
				PlayerRecord slot = team.subs[i];
				// Sub roles by index: 0 gets 1, 1 gets 2, 2 and 3 get 3, 4 gets 4; numbers
				// continue from 12 and skills add 1 instead of 2.
				if (i == 0) {
					slot.role = 1;
				} else if (i < 2) {
					slot.role = 2;
				} else if (i < 4) {
					slot.role = 3;
				} else {
					slot.role = 4;
				}
				slot.number = team.starters.length + i + 1;
				slot.name = new StringBuffer().append("SUB ").append(
						slot.number).toString();
				slot.special = false;
				slot.excluded = false;
				slot.bonus = 0;
				slot.control = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 1;
				slot.speed = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 1;
				slot.shoot = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 1;
				slot.pass = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 1;
				slot.stamina = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 1;
				slot.strength = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 1;
				slot.jump = Math.max(qualityLevel / 2, randomBelow(qualityLevel)) + 1;
			}
		} else {
			try {
				loadTeamData(teamSet, team);
			} catch (Exception e) {
				loadSquad(0, team, starters, subs);
			}
		}
	}
	
	public final boolean prepareMatch(Team homeTeamSlot, Team awayTeamSlot) {
        // Both sides need a team index of 0 or more; otherwise nothing is filled and false is
        // returned.
        if (homeTeamSlot.teamIndex >= 0 && awayTeamSlot.teamIndex >= 0) {
        	PlayerData team = getSelectedTeam();
        	PlayerData opponent = getOpponentTeam();
        	
        	// The opponent's squad is rebuilt in the away arrays on every call, so a generated set
        	// 0 squad changes from match to match.
        	loadSquad(Settings.teamSet, opponent, awayPlayers, awaySubs);
        	
            PlayerData squad = team;
            // Each side takes the user's team when its index matches, keeping that team's
            // formation, or else the opponent, whose formation comes from randomBelow(9) when
            // randomFormation is set and whose players get the CPU bonus.
            boolean cpuSide = false;
            if (team.index == homeTeamSlot.teamIndex) {
            	squad = team;
            	
            	homeTeamSlot.formationId = squad.formationId;
            } else {
            	squad = opponent;
            	
            	if (Settings.randomFormation) {
	                homeTeamSlot.formationId = randomBelow(9);
	            } else {
                	homeTeamSlot.formationId = squad.formationId;
            	}
            	
                cpuSide = true;
            }
            
            // Starters get their line-up index as place, and subs get their role.
            for (int i = 0; i < squad.starters.length; i++) {
            	copyPlayerData(squad.starters[i], homeTeamSlot.players[i],
            			i, cpuSide);
            }
            for (int i = 0; i < squad.subs.length; i++) {
            	copyPlayerData(squad.subs[i], homeTeamSlot.subs[i],
            			squad.subs[i].role, cpuSide);
            }
            homeTeamSlot.name = squad.name;
            homeTeamSlot.primaryColor = squad.primaryColor;
            homeTeamSlot.secondaryColor = squad.secondaryColor;
            homeTeamSlot.accentColor = squad.accentColor;
            homeTeamSlot.keeperColor = squad.keeperColor;
            
            squad = team;
            cpuSide = false;
            // The away side is chosen by the same rule; only its colours then go through the check
            // below, while the home colours were copied as they are.
            if (team.index == awayTeamSlot.teamIndex) {
            	squad = team;
            	
            	awayTeamSlot.formationId = squad.formationId;
            } else {
            	squad = opponent;
            	
            	if (Settings.randomFormation) {
	                awayTeamSlot.formationId = randomBelow(9);
	            } else {
                	awayTeamSlot.formationId = squad.formationId;
            	}
            	
                cpuSide = true;
            }
            
            for (int i = 0; i < squad.starters.length; i++) {
                copyPlayerData(squad.starters[i], awayTeamSlot.players[i],
                		i, cpuSide);
            }
            for (int i = 0; i < squad.subs.length; i++) {
            	copyPlayerData(squad.subs[i], awayTeamSlot.subs[i],
            			squad.subs[i].role, cpuSide);
            }
            awayTeamSlot.name = squad.name;
            
            // Away colours are compared with the home side's by summed RGB channel differences,
            // primaries and secondaries separately. Example: primaries 0xff0000 and 0xe00000
            // differ by 31, under 150, so the away side wears its contrast kit.
            int homePrimary = homeTeamSlot.primaryColor;
            int homeSecondary = homeTeamSlot.secondaryColor;
            int awayPrimary = squad.primaryColor;
            int awaySecondary = squad.secondaryColor;
            
			int hr = (homePrimary >> 16) & 0xff;
			int hg = (homePrimary >> 8) & 0xff;
			int hb = homePrimary & 0xff;
			
			int er = (homeSecondary >> 16) & 0xff;
			int eg = (homeSecondary >> 8) & 0xff;
			int eb = homeSecondary & 0xff;
			
			int cr = (awayPrimary >> 16) & 0xff;
			int cg = (awayPrimary >> 8) & 0xff;
			int cb = awayPrimary & 0xff; 
			
			int effectR = (awaySecondary >> 16) & 0xff;
			int effectG = (awaySecondary >> 8) & 0xff;
			int effectB = awaySecondary & 0xff;
			
			int distance1 = Math.abs(hr - cr) + Math.abs(hg - cg)
					+ Math.abs(hb - cb);
			
			int distance2 = Math.abs(er - effectR) + Math.abs(eg - effectG)
					+ Math.abs(eb - effectB);
            
			// kits too close to the home colours switch to the contrast kit
	        boolean rejectColor = distance1 < 150 || distance2 < 150;
			
			if (rejectColor) {
				awayTeamSlot.primaryColor = squad.contrastPrimary;
				awayTeamSlot.secondaryColor = squad.contrastSecondary;
	            awayTeamSlot.accentColor = squad.contrastAccent;
	            awayTeamSlot.keeperColor = squad.contrastKeeper;
			} else {
				awayTeamSlot.primaryColor = squad.primaryColor;
				awayTeamSlot.secondaryColor = squad.secondaryColor;
	            awayTeamSlot.accentColor = squad.accentColor;
	            awayTeamSlot.keeperColor = squad.keeperColor;
			}
			
			return true;
        }
        
        return false;
	}
    
	/**
	 * Set 1 is sized by teamSet1Count and any other set by teamSet2Count. A count of 0 returns null, which
	 * keeps the current teams.
	 */
	private PlayerData[] loadTeamSet(int teamSet) {
		// Each team reads record i + 1 of its set; the new teams have no squad arrays yet, so only
		// header fields are read. Any exception sets that set's count to 0 and saves settings, so
		// case 2 stops offering it.
		PlayerData[] players = null;
		
		if (teamSet == 1) {
			if (Settings.teamSet1Count == 0) {
				return null;
			}
        	
			players = new PlayerData[Settings.teamSet1Count];
		} else {
			if (Settings.teamSet2Count == 0) {
				return null;
			}
        	
			players = new PlayerData[Settings.teamSet2Count];
		}
		
		try {
			for (int i = 0; i < players.length; i++) {
    			players[i] = new PlayerData();
    			players[i].index = i;
    			
        		loadTeamData(teamSet, players[i]);
    		}
		} catch (Exception e) {
			if (teamSet == 1) {
				Settings.teamSet1Count = 0;
			} else {
				Settings.teamSet2Count = 0;
			}
			
			((SoccerClient) GameMidlet.getInstance()).saveSettings();
			
			players = null;
		}
		
		return players;
	}
	
    private static void loadTeamData(int teamSet, PlayerData team) throws IOException {
    	// Set 1 reads the store named recordPrefix plus homeFileSuffix, any other set recordPrefix
    	// plus awayFileSuffix, always record team.index + 1. The header is two UTF strings and ten
    	// ints; players follow only when the team has squad arrays, each as number, name, role,
    	// special and seven skills.
    	byte[] data = null;
    	
    	ByteArrayInputStream byteIn = null;
		DataInputStream in = null;
    	
    	try {
    		if (teamSet == 1) {
    			data = SoccerClient.loadRecord(
        				new StringBuffer().append(Settings.recordPrefix)
        				.append(Settings.homeFileSuffix).toString(),
        				team.index + 1);
			} else {
				data = SoccerClient.loadRecord(
        				new StringBuffer().append(Settings.recordPrefix)
        				.append(Settings.awayFileSuffix).toString(),
        				team.index + 1);
			}
    		
    		// A null record changes nothing; a read error closes both streams and propagates to
    		// the caller.
    		if (data != null) {
    			byteIn = new ByteArrayInputStream(data);
    			in = new DataInputStream(byteIn);
    			
    			team.name = in.readUTF();
    			team.coachName = in.readUTF();
    			team.rating = in.readInt();
    			team.formationId = in.readInt();
    			team.primaryColor = in.readInt();
    			team.secondaryColor = in.readInt();
    			team.accentColor = in.readInt();
    			team.keeperColor = in.readInt();
    			team.contrastPrimary = in.readInt();
    			team.contrastSecondary = in.readInt();
    			team.contrastAccent = in.readInt();
    			team.contrastKeeper = in.readInt();
    			
    			if (team.starters != null) {
    				for (int i = 0; i < team.starters.length; i++) {
        				team.starters[i].number = in.readInt();
        				team.starters[i].name = in.readUTF();
        				team.starters[i].role = in.readInt();
        				team.starters[i].special = in.readBoolean();
        				team.starters[i].control = in.readInt();
        				team.starters[i].speed = in.readInt();
        				team.starters[i].shoot = in.readInt();
        				team.starters[i].pass = in.readInt();
        				team.starters[i].stamina = in.readInt();
        				team.starters[i].strength = in.readInt();
        				team.starters[i].jump = in.readInt();
        			}
        			
        			for (int i = 0; i < team.subs.length; i++) {
        				team.subs[i].number = in.readInt();
        				team.subs[i].name = in.readUTF();
        				team.subs[i].role = in.readInt();
        				team.subs[i].special = in.readBoolean();
        				team.subs[i].control = in.readInt();
        				team.subs[i].speed = in.readInt();
        				team.subs[i].shoot = in.readInt();
        				team.subs[i].pass = in.readInt();
        				team.subs[i].stamina = in.readInt();
        				team.subs[i].strength = in.readInt();
        				team.subs[i].jump = in.readInt();
        			}
    			}
    		}
		} finally {
    		if (in != null) {
    			try {
        			in.close();
    			} catch (Exception e) {
    			}
    		}
    		if (byteIn != null) {
    			try {
    				byteIn.close();
    			} catch (Exception e) {
    			}
    		}
		}
    }
    
	/**
	 * Reads record index + 1 in the order saveTournament writes it. Returns false on a
	 * missing or unreadable record, which makes initialize rewrite all five records.
	 */
	private boolean loadTournament(int index, boolean slimLoad) {
		// Fields are read in saveTournament's order: five ints, four ints per fixture, the
		// optional group block, then team flags and the user's squad.
		boolean readOk = false;
		byte[] data = null;
		
		ByteArrayInputStream byteIn = null;
		DataInputStream in = null;
		
		try {
			data = SoccerClient.loadRecord(Settings.progressRecord,
					index + 1);
			
			if (data != null) {
				byteIn = new ByteArrayInputStream(data);
				in = new DataInputStream(byteIn);
				
				tournaments[index].originX = in.readInt();
				tournaments[index].delay = in.readInt();
				tournaments[index].round = in.readInt();
				tournaments[index].setMatchCount(in.readInt());
				tournaments[index].userMatch = in.readInt();
				
				for (int i = 0; i < tournaments[index].matchCount; i++) {
					tournaments[index].matches[i].homeTeam = in.readInt();
					tournaments[index].matches[i].homeScore = in.readInt();
					tournaments[index].matches[i].awayTeam = in.readInt();
					tournaments[index].matches[i].awayScore = in.readInt();
				}
				
				// The group block is present only when the tournament has groups, under the same
				// condition saveTournament uses.
				if (tournaments[index].groups != null) {
					tournaments[index].setTeamCount(in.readInt());
					
					for (int i = 0; i < tournaments[index].groups.length; i++) {
						for (int j = 0; j < tournaments[index].groups[i].length; j++) {
							tournaments[index].groups[i][j].slot = in.readInt();
							tournaments[index].groups[i][j].team = in.readInt();
							tournaments[index].groups[i][j].wins = in.readInt();
							tournaments[index].groups[i][j].draws = in.readInt();
							tournaments[index].groups[i][j].goalsFor = in.readInt();
							tournaments[index].groups[i][j].goalsAgainst = in.readInt();
                        }
                    }
					
					tournaments[index].userGroup = in.readInt();
				}
				
				// A tournament still in progress gets its team flags and the user's squad back, so
				// it can be resumed after a restart.
				if (tournaments[index].isInProgress()) {
					// A record of a tournament not in progress still holds flags and squad, which
					// stay unread. Each in-progress record overwrites every team's flags, so the
					// last one read decides them, and the flag count must equal teams.length when
					// it was saved.
					for (int i = 0; i < teams.length; i++) {
						teams[i].flags = in.readInt();
					}
					
					PlayerData player = getSelectedTeam();
					if (player != null) {
						// loadSquad attaches and fills the home arrays first, and readPlayer then
						// overwrites all but bonus and excluded.
						loadSquad(Settings.teamSet, player, homePlayers, homeSubs);
						for (int i = 0; i < player.starters.length; i++) {
							readPlayer(in, player.starters[i]);
						}
						for (int i = 0; i < player.subs.length; i++) {
							readPlayer(in, player.subs[i]);
						}
					}
				}
				
				readOk = true;
			}
		} catch (Exception e) {
			// Any failure is printed and the method returns false.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
			if (byteIn != null) {
				try {
					byteIn.close();
				} catch (Exception e) {}
			}
		}
		
		return readOk;
	}
    
	private static void readPlayer(DataInputStream in, PlayerRecord player)
			throws IOException {
		// Field order must match writePlayer, name first; bonus and excluded are not stored.
		player.name = in.readUTF();
		player.number = in.readInt();
		player.role = in.readInt();
		player.special = in.readBoolean();
		player.control = in.readInt();
		player.speed = in.readInt();
		player.shoot = in.readInt();
		player.pass = in.readInt();
		player.stamina = in.readInt();
		player.strength = in.readInt();
		player.jump = in.readInt();
	}
	
	private static void writePlayer(DataOutputStream out, PlayerRecord player)
			throws IOException {
		out.writeUTF(player.name);
		out.writeInt(player.number);
		out.writeInt(player.role);
		out.writeBoolean(player.special);
		out.writeInt(player.control);
		out.writeInt(player.speed);
		out.writeInt(player.shoot);
		out.writeInt(player.pass);
		out.writeInt(player.stamina);
		out.writeInt(player.strength);
		out.writeInt(player.jump);
	}
	
	private void saveTournament(int index) {
		ByteArrayOutputStream b = null;
        DataOutputStream o = null;
        
		try {
			b = new ByteArrayOutputStream();
            o = new DataOutputStream(b);
            
            // Layout: originX, delay, round, matchCount, userMatch; four ints per fixture; when
            // groups exist, teamCount, six ints per group entry and userGroup; then every team's
            // flags, and the user's starters and subs when a team has bit 1.
            o.writeInt(tournaments[index].originX);
            o.writeInt(tournaments[index].delay);
            o.writeInt(tournaments[index].round);
			o.writeInt(tournaments[index].matchCount);
			o.writeInt(tournaments[index].userMatch);
			
			for (int i = 0; i < tournaments[index].matchCount; i++) {
            	o.writeInt(tournaments[index].matches[i].homeTeam);
            	o.writeInt(tournaments[index].matches[i].homeScore);
            	o.writeInt(tournaments[index].matches[i].awayTeam);
            	o.writeInt(tournaments[index].matches[i].awayScore);
            }
			
			if (tournaments[index].groups != null) {
				o.writeInt(tournaments[index].teamCount);
				
				for (int i = 0; i < tournaments[index].groups.length; i++) {
					for (int j = 0; j < tournaments[index].groups[i].length; j++) {
						o.writeInt(tournaments[index].groups[i][j].slot);
						o.writeInt(tournaments[index].groups[i][j].team);
						o.writeInt(tournaments[index].groups[i][j].wins);
						o.writeInt(tournaments[index].groups[i][j].draws);
						o.writeInt(tournaments[index].groups[i][j].goalsFor);
						o.writeInt(tournaments[index].groups[i][j].goalsAgainst);
	                }
	            }
				
				o.writeInt(tournaments[index].userGroup);
			}
			
			for (int i = 0; i < teams.length; i++) {
            	o.writeInt(teams[i].flags);
            }
            
            PlayerData player = getSelectedTeam();
            if (player != null) {
            	for (int i = 0; i < player.starters.length; i++) {
            		writePlayer(o, player.starters[i]);
            	}
            	for (int i = 0; i < player.subs.length; i++) {
            		writePlayer(o, player.subs[i]);
            	}
            }
			
			byte[] data = b.toByteArray();
			// Stored as record index + 1 of the progress store; an exception before this call is
			// printed and nothing is written.
			SoccerClient.saveRecord(Settings.progressRecord, index + 1, data);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (o != null) {
				try {
					o.close();
				} catch (Exception e) {}
			}
			if (b != null) {
				try {
					b.close();
				} catch (Exception e) {}
			}
		}
	}
}
