/*
 * Runs one footballer through a match, for a human, the computer or the movement code. Each tick,
 * control and controlComputer (unless team.loaded is set) first let advanceTick play out any timed
 * action, and only then move the player through moveStep; updateMovement and moveToBall do the
 * same. The timed actions are started by prepareShot, tackle, clearBall, fall and standStill, and
 * also by the kick methods. Each keeps an action code in motion.vector.posZ together with tick and
 * duration, while the kick methods also give the ball a velocity, ball params and touch fields.
 * Human and computer play share team.input: applyInput decodes its key bits into one of eight
 * headings, and chooseDirection and chooseChaseTarget write bits in that same form. All players
 * share the static match, scratch and nearest, so a value left in scratch holds only until the
 * next call that writes it.
 */
package com.gartalin.esoccer.match;

import app.ui.BitmapFont;
import app.ui.ImageRegion;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-player match state: position, movement, and the timed action kept in tick, duration and the
 * action code in motion.vector.posZ. motion.heading is the facing 0..7 and motion.speedLevel the
 * speed level, which this class keeps within 0..5.
 */
public final class Player {
    /**
     * World point in pos.position and grid cell in pos.cell. moveStep recomputes the cell with
     * toCell after each step, but advanceTick moves pos.position without touching the cell, so the
     * cell catches up only at the next moveStep.
     */
    public Body pos = new Body();
    /**
     * Steering goal: a point in target.position or a grid cell in target.cell, where -1 in a
     * coordinate means none. reset clears both; updateMovement steers to the point and moveToBall
     * prefers the cell.
     */
    public Body target = new Body();
    public Motion motion = new Motion();
    /**
     * Snapshot written only by saveMotion. pass and throwIn read this copy and never motion, so
     * the ball inherits whatever the last saveMotion call stored.
     */
    private Motion prevMotion = new Motion();

    /**
     * Clock of the timed action. advanceTick raises tick once per call and the action runs while
     * tick <= duration. duration 0 means idle, which prepareShot, tackle and clearBall require
     * before they start anything.
     */
    public int tick = 0;
    public int duration = 0;

    /**
     * Stride animation: moveStep counts frame from 0 to 4 over moving ticks, and on the fifth it
     * flips phase between 0 and 1, which draw uses to pick the walk image.
     */
    public int phase = 0;
    public int frame = 0;
    public int foulPoints = 0;
    /**
     * findNearest skips team-mates whose flag is false; reset sets it to true.
     */
    public boolean active = false;

    public int number = 0;
    public int place = 0;
    public String label = null;
    public int controlSkill = 0;
    public int speedSkill = 0;
    public int shootSkill = 0;
    public int passSkill = 0;
    public int staminaSkill = 0;
    public int strengthSkill = 0;
    /**
     * Skill values fed to match.skillRoll by the matching actions (control when taking the ball,
     * shoot, pass, strength, jump, with stamina in every roll). jumpSkill also sets the per-tick
     * lift of action -4, at 6 per point.
     */
    public int jumpSkill = 0;
    public Team team = null;

    /**
     * Shared by every player and dereferenced by reset and by every per-tick and kick method, so
     * it must be set before any of them runs.
     */
    public static MatchCanvas match = null;

    // Pitch zones: column range, row range, preferred direction and action flags
    private static Zone[] zones = new Zone[7];
    /**
     * Static work vector shared by all players. directionVector, distanceSquared and
     * playerGridCell are handed it, so anything read from it is good only until the next such call
     * by this or any other player.
     */
    public static Position3 scratch = new Position3();
    /**
     * Static result slot for findNearest. kickOff reads nearest.distance right after its own
     * findNearest call.
     */
    private static PlayerSlot nearest = new PlayerSlot();

    static {
        // Across the mirrored columns 0..7 and rows 0..15 that chooseDirection looks up, every
        // cell lies in at least one zone, and the scan takes the lowest index. For example, column
        // 5 row 2 is in zones 2 and 4 and gets zone 2; rows 8..15 all fall to zone 6.
        zones[0] = new Zone(0x0, 0x2, 0x0, 0x2, 0, 8);
        zones[1] = new Zone(0x7, 0x7, 0x0, 0x3, 2, 4);
        zones[2] = new Zone(0x5, 0x6, 0x2, 0x4, 1, 1);
        zones[3] = new Zone(0x5, 0x7, 0x4, 0x7, 2, 1);
        zones[4] = new Zone(0x3, 0x6, 0x0, 0x3, 0, 1);
        zones[5] = new Zone(0x0, 0x4, 0x2, 0x7, 1, 1);
        zones[6] = new Zone(0x0, 0x7, 0x8, 0xF, 2, 16);
    }

    /**
     * Only links the team; position, motion and action state are set up by reset.
     */
    public Player(Team team) {
        this.team = team;
    }

    /**
     * Returns the player to an idle standing state at the origin, facing 0 at speed level 1, with
     * no target point or cell. frame starts from match.squadScreen.randomBelow(5), so the stride
     * flips of different players fall on different ticks. tick, duration and pos.cell are left as
     * they were.
     */
    public final void reset() {
        phase = 0;
        frame = match.squadScreen.randomBelow(5);
        foulPoints = 0;
        active = true;
        pos.position.posX = 0;
        pos.position.posY = 0;
        pos.position.posZ = 0;
        motion.heading = 0;
        motion.speedLevel = 1;
        motion.vector.posX = 0;
        motion.vector.posY = 0;
        motion.vector.posZ = 0;
        target.position.posX = -1;
        target.position.posY = -1;
        target.cell.column = -1;
        target.cell.row = -1;
    }

    /**
     * Half turn on the eight-step heading circle, e.g. 1 gives 5 and 6 gives 2.
     */
    public static int opposite(int dir) {
        return dir >= 4 ? dir - 4 : dir + 4;
    }

    /**
     * One step down the circle, with 0 wrapping to 7.
     */
    private static int previousDir(int dir) {
        return dir > 0 ? dir - 1 : 7;
    }

    /**
     * One step up the circle, with 7 wrapping to 0.
     */
    private static int nextDir(int dir) {
        return dir < 7 ? dir + 1 : 0;
    }

    /**
     * Maps a world point to a 16 by 16 grid. Values below 384 give cell 0; others give (value -
     * 384) / 528 for the column and / 720 for the row, capped at 15. Example: x 9000 gives 8616 /
     * 528 = 16, capped to 15; y 1000 gives 616 / 720 = 0.
     */
    public static void toCell(int x, int y, GridCell cell) {
        if (x < 384) {
            cell.column = 0;
        } else if ((cell.column = (x - 384) / 528) >= 16) {
            cell.column = 15;
        }

        if (y < 384) {
            cell.row = 0;
        } else {
            if ((cell.row = (y - 384) / 720) >= 16) {
                cell.row = 15;
            }

        }
    }

    /**
     * Advances the current timed action by one tick and returns true while it runs, which tells
     * every caller to skip normal movement this tick. Once tick passes duration it clears the
     * vector, height and action code, sets tick and duration back to 0 and returns false. An idle
     * player, with duration 0, takes that path on every call.
     */
    public final boolean advanceTick() {
        ++tick;
        boolean running;
        int stepX = 0;
        int stepY = 0;
        if (tick <= duration) {
            running = true;
            // The action code chooses the motion. Codes with no case here, including 0 from
            // standStill, leave the step at 0, so the player stands until duration runs out.
            switch (motion.vector.posZ) {
                case -4:
                    // Only the first quarter of the duration moves, repeating the vector stored
                    // beforehand. Example with duration 20: five moving ticks, rising 6 *
                    // jumpSkill on ticks 1..2 (2 * 5 / 5) and dropping from tick 3 (3 * 5 / 5),
                    // never below 0.
                    if (tick <= duration >> 2) {
                        stepX = motion.vector.posX;
                        stepY = motion.vector.posY;
                        int lift = 6 * jumpSkill;
                        if (tick <= 2 * (duration >> 2) / 5) {
                            pos.position.posZ += lift;
                        } else if (tick >= 3 * (duration >> 2) / 5) {
                            pos.position.posZ -= lift;
                            if (pos.position.posZ < 0) {
                                pos.position.posZ = 0;
                            }
                        }
                    } else {
                        stepX = 0;
                        stepY = 0;
                        match.nearestCandidates[1].player = null;
                    }
                    break;
                case -2:
                    stepX = 0;
                    stepY = 0;
                    break;
                case -1:
                    // Clearing runs at (speedLevel + 3) * 6 per unit for the first half, then
                    // stands. On the last tick it gives up nearest[1] if it still holds it. With
                    // clearBall()'s speedLevel 5 each unit component is 48.
                    if (tick <= duration >> 1) {
                        int pace = motion.speedLevel + 3;
                        MatchCanvas.directionVector(motion.heading, scratch);
                        stepX = scratch.posX * (pace * 6);
                        stepY = scratch.posY * (pace * 6);
                    } else if (tick == duration) {
                        stepX = 0;
                        stepY = 0;
                        if (this == team.nearest[1].player) {
                            team.nearest[1].player = null;
                        }
                    } else {
                        stepX = 0;
                        stepY = 0;
                    }
                    break;
                // Tackle (100) and shot run-up (150) move (speedLevel + 3) * 6 per unit along the
                // heading, 48 at the level 5 both set, and reuse the code as the height change per
                // tick. Tackle, duration 8: rises on ticks 1..3 to 300, then falls from tick 4.
                // Run-up, duration 10: rises on ticks 1..4 to 600, holds on tick 5, then drops 150
                // per tick from tick 6, clamped at 0.
                case 100:
                case 150:
                    int pace = motion.speedLevel + 3;
                    MatchCanvas.directionVector(motion.heading, scratch);
                    stepX = scratch.posX * (pace * 6);
                    stepY = scratch.posY * (pace * 6);
                    if (tick <= 2 * duration / 5) {
                        pos.position.posZ += motion.vector.posZ;
                    } else if (tick >= 3 * duration / 5) {
                        pos.position.posZ -= motion.vector.posZ;
                        if (pos.position.posZ < 0) {
                            pos.position.posZ = 0;
                        }
                    }

                    // The run-up's last tick turns it into a 20-tick stand (code -2) and frees any
                    // nearest slot it held. The step computed above is still applied this tick,
                    // and the stand starts counting from tick 1 on the next call.
                    if (tick == duration && motion.vector.posZ == 150) {
                        pos.position.posZ = 0;
                        motion.vector.posZ = -2;
                        tick = 0;
                        duration = 20;
                        if (this == team.nearest[0].player) {
                            team.nearest[0].player = null;
                        }

                        if (this == team.nearest[1].player) {
                            team.nearest[1].player = null;
                        }
                    }
                    break;
            }

            // The step is stored back into motion.vector before it is added, so the vector always
            // shows the last move; the -4 case relies on that to repeat it.
            motion.vector.posX = stepX;
            motion.vector.posY = stepY;
            pos.position.posX += motion.vector.posX;
            pos.position.posY += motion.vector.posY;
        } else {
            // Finished or idle: clearing the action code here also sends draw back to the walk
            // frames of sheet1.
            running = false;
            motion.vector.posX = 0;
            motion.vector.posY = 0;
            motion.vector.posZ = 0;
            pos.position.posZ = 0;
            tick = 0;
            duration = 0;
        }

        return running;
    }

    /**
     * Makes keys the new control.current and keeps the old value in previous, then decodes the
     * direction bits: 32 is 0, 32+2 is 1, 2 is 2, 4+2 is 3, 4 is 4, 4+64 is 5, 64 is 6, 32+64 is
     * 7, and no direction bit gives -1. Bit 256 is tracked in control.count instead of affecting
     * the heading.
     */
    public final int applyInput(Control control, boolean cancelOpposites, int keys) {
        control.previous = control.current;
        control.current = keys;
        // Once count has passed 5, previous is blanked, so a held 256 stops showing in previous.
        if (control.count > 5) {
            control.previous = 0;
        }

        // -37 is ~36, clearing 32 and 4 when both are down; -67 below is ~66, clearing 64 and 2
        // the same way.
        if (cancelOpposites && (control.current & 36) == 36) {
            control.current &= -37;
        }

        if (cancelOpposites && (control.current & 66) == 66) {
            control.current &= -67;
        }

        // While 256 is held, count climbs to at most 6. On the first call after release, previous
        // still has 256, so count survives that call and is reset to 0 on the next.
        if ((control.current & 256) != 0) {
            if (control.count <= 5) {
                ++control.count;
            }
        } else if ((control.previous & 256) == 0) {
            control.count = 0;
        }

        int heading = 0;
        // The 32 branch is tested first, so 32 together with 4, which can arrive when opposites
        // are not cancelled, decodes as 0.
        if ((control.current & 32) != 0) {
            if ((control.current & 2) != 0) {
                heading = 1;
            } else if ((control.current & 64) != 0) {
                heading = 7;
            }
        } else if ((control.current & 4) != 0) {
            if ((control.current & 2) != 0) {
                heading = 3;
            } else if ((control.current & 64) != 0) {
                heading = 5;
            } else {
                heading = 4;
            }
        } else if ((control.current & 2) != 0) {
            heading = 2;
        } else if ((control.current & 64) != 0) {
            heading = 6;
        } else {
            heading = -1;
        }

        return heading;
    }

    /**
     * For a player without the ball, decides whether it goes for the ball and records itself and
     * its roll in team.nearest[1]. This is skipped while it already holds nearest[1], is the
     * last toucher or is the tackler.
     */
    public final void chooseChaseTarget() {
        Ball ball = match.ball;
        if (this != ball.owner) {
            int chaseKey = 0;
            if (this != team.nearest[1].player && this != ball.lastTouch && this != ball.tackler) {
                // A high ball (height 20 or more) uses the 4*375*375 = 562500 limit on
                // team.activeSlot.distance; a low ball uses the wider 4*550*550 = 1210000.
                if (ball.position.position.posZ >= 20) {
                    if (team.activeSlot.distance < 4 * 375 * 375) {
                        int bonus = 0;
                        // The ±2 applies only when the ball's y lies outside 2034..10254. It is +2
                        // for an away player with smaller y than the ball or a home player with
                        // larger y, and -2 otherwise.
                        if (ball.position.position.posY < 2034 || ball.position.position.posY > 10254) {
                            if (team.isAway) {
                                if (this.pos.position.posY < ball.position.position.posY) {
                                    bonus += 2;
                                } else {
                                    bonus -= 2;
                                }
                            } else if (this.pos.position.posY > ball.position.position.posY) {
                                bonus += 2;
                            } else {
                                bonus -= 2;
                            }
                        }

                        int roll;
                        // The slot is claimed whatever the roll, with the roll stored in index;
                        // only a positive roll sets chaseKey.
                        if ((roll = match.skillRoll(jumpSkill, staminaSkill, motion.speedLevel, bonus)) > 0) {
                            chaseKey = 64;
                        }

                        team.nearest[1].player = this;
                        team.nearest[1].index = roll;
                    }
                } else if (team.activeSlot.distance < 4 * 550 * 550) {
                    int bonus = 0;
                    // The low-ball bonus only falls. It is -2 inside 2034..10254. Outside that
                    // band it is -4 for an away player when y < 2034 or a home player when y >
                    // 10254, and otherwise -2 when the player is on the far side of the ball. It
                    // then loses 2 more under a referee warningLimit below 3, and 4 or 2 for a set
                    // or empty lastTouch, so the total lies between -10 and -2.
                    if (ball.position.position.posY >= 2034 && ball.position.position.posY <= 10254) {
                        bonus -= 2;
                    } else if (team.isAway) {
                        if (ball.position.position.posY < 2034) {
                            bonus -= 4;
                        } else if (this.pos.position.posY > ball.position.position.posY) {
                            bonus -= 2;
                        }
                    } else if (ball.position.position.posY > 10254) {
                        bonus -= 4;
                    } else if (this.pos.position.posY < ball.position.position.posY) {
                        bonus -= 2;
                    }

                    if (match.referee.warningLimit < 3) {
                        bonus -= 2;
                    }

                    if (ball.lastTouch != null) {
                        bonus -= 4;
                    } else {
                        bonus -= 2;
                    }

                    int roll;
                    if ((roll = match.skillRoll(strengthSkill, staminaSkill, motion.speedLevel, bonus)) > 0) {
                        chaseKey = 128;
                    }

                    team.nearest[1].player = this;
                    team.nearest[1].index = roll;
                }
            }

            // Only whether chaseKey is non-zero matters. The non-zero branch leaves input as
            // 256 held last tick and released now with count 1, the same tap that
            // chooseDirection's action 2 produces.
            if (chaseKey == 0) {
                team.input.count = 0;
                team.input.previous = 0;
            } else {
                team.input.previous = team.input.current | 256;
                team.input.current = 0;
                team.input.count = 1;
                team.input.kick = 0;
            }
        }
    }

    /**
     * Writes the chosen direction bits and a kick request into team.input, the same form
     * applyInput() decodes, and returns the direction or -1. With aimKick it only steers a ball
     * already in flight, using spin bits 256/512 of control.kick.
     */
    public final int chooseDirection(boolean aimKick) {
        Ball ball = match.ball;
        Control control;
        (control = team.input).previous = control.current;
        int newDirection = -1;
        int action = 0;
        int spin = 0;
        Team opponents;
        Zone zone = null;
        Player player;
        // States 1 and 2 steer by zone or aim a kick, and the listed set-piece states pick from
        // match.setPieces. Any other state leaves newDirection -1 and action 0, which writes no
        // direction bits and zeroes count.
        switch (match.state) {
            case 1:
            case 2:
                player = this;
                if (team == match.homeTeam) {
                    opponents = match.awayTeam;
                } else {
                    opponents = match.homeTeam;
                }

                if (aimKick) {
                    // Bits 4, 8 and 16 of kick name the kick taken, and 768 holds the spin bits.
                    // Kind 4 follows the ball's heading, turned up one step for 256 and down for
                    // 512. Kind 16 takes the opposite heading with the turn reversed. Any other
                    // kind turns only when spin is set, and otherwise gives -1.
                    switch (control.kick & 28) {
                        case 4:
                            newDirection = ball.motion.heading;
                            if ((control.kick & 768) != 0) {
                                if ((control.kick & 256) != 0) {
                                    newDirection = nextDir(newDirection);
                                } else {
                                    newDirection = previousDir(newDirection);
                                }
                            }
                            break;
                        case 16:
                            newDirection = opposite(ball.motion.heading);
                            if ((control.kick & 768) != 0) {
                                if ((control.kick & 256) != 0) {
                                    newDirection = previousDir(newDirection);
                                } else {
                                    newDirection = nextDir(newDirection);
                                }
                            }
                            break;
                        default:
                            if ((control.kick & 768) != 0) {
                                newDirection = ball.motion.heading;
                                if ((control.kick & 256) != 0) {
                                    newDirection = nextDir(newDirection);
                                } else {
                                    newDirection = previousDir(newDirection);
                                }
                            }
                            break;
                    }
                    // Action 32 falls through the action switch below untouched, keeping count and
                    // kick as they are.
                    action = 32;
                } else {
                    // With team.loaded set, nothing is chosen: newDirection stays -1 and action 0.
                    if (!team.loaded) {
                        int column;
                        // Columns 8..15 fold onto 7..0 and an away player's rows flip, so one zone
                        // table serves both halves and both teams; e.g. an away player at column
                        // 12 row 3 is looked up as column 3 row 12.
                        if (player.pos.cell.column < 8) {
                            column = player.pos.cell.column;
                        } else {
                            column = 15 - player.pos.cell.column;
                        }

                        int row;
                        if (team.isAway) {
                            row = 15 - player.pos.cell.row;
                        } else {
                            row = player.pos.cell.row;
                        }

                        for (int index = 0; index < 7; ++index) {
                            zone = zones[index];
                            if (column >= zone.minX && column <= zone.maxX && row >= zone.minY && row <= zone.maxY) {
                                break;
                            }
                        }

                        player = this;
                        // The zone's direction is unfolded again. In the away left half it is
                        // reflected (d becomes 8 - d, with 0 and 4 fixed); in the away right half
                        // it is turned round; in the home right half it becomes 4 - d mod 8 (2 and
                        // 6 fixed); in the home left half it is kept. Example: zone direction 1
                        // for a home player at column 10 gives 3.
                        if (team.isAway) {
                            if (player.pos.cell.column < 8) {
                                switch (zone.direction) {
                                    case 1:
                                        newDirection = 7;
                                        break;
                                    case 2:
                                        newDirection = 6;
                                        break;
                                    case 3:
                                        newDirection = 5;
                                        break;
                                    case 5:
                                        newDirection = 3;
                                        break;
                                    case 6:
                                        newDirection = 2;
                                        break;
                                    case 7:
                                        newDirection = 1;
                                        break;
                                    default:
                                        newDirection = zone.direction;
                                }
                            } else {
                                newDirection = opposite(zone.direction);
                            }
                        } else if (player.pos.cell.column >= 8) {
                            switch (zone.direction) {
                                case 0:
                                    newDirection = 4;
                                    break;
                                case 1:
                                    newDirection = 3;
                                    break;
                                case 3:
                                    newDirection = 1;
                                    break;
                                case 4:
                                    newDirection = 0;
                                    break;
                                case 5:
                                    newDirection = 7;
                                    break;
                                case 7:
                                    newDirection = 5;
                                    break;
                                default:
                                    newDirection = zone.direction;
                            }
                        } else {
                            newDirection = zone.direction;
                        }

                        // An action is chosen only once the player already faces the wanted
                        // direction, and only if an opponent chaser is within 3*60000 = 180000 or
                        // this is team.chaseSlot.player. Otherwise only the turn is requested.
                        // An owner with a team-mate in its facing direction gets action 2 instead
                        // of the zone's flags.
                        if (motion.heading == newDirection && (opponents.chaseSlot.distance < 3 * 60000 || player == team.chaseSlot.player)) {
                            if (player == ball.owner && findNearest(nearest) != null) {
                                action = 2;
                            } else {
                                action = zone.flags;
                            }

                            // Kick flags 4, 8 or 16 get a spin bit only on a positive shooting
                            // roll, 256 or 512 by coin toss. Flag 1 (zones 2..5) matches no case
                            // in the action switch, so it only clears count.
                            if ((action & 28) != 0) {
                                int roll;
                                if ((roll = match.skillRoll(shootSkill, staminaSkill, motion.speedLevel, 0)) > 0) {
                                    if (match.randomInt(2) == 0) {
                                        spin = 256;
                                    } else {
                                        spin = 512;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 9:
            case 12:
            case 15:
            case 17:
                // In set-piece states, the allowed directions are bits 0..7 of
                // match.setPieces.frame. The target player's position and the ball's cell narrow
                // them, and each change to actionCode matches the number of bits removed or set,
                // which the pick below counts on.
                player = match.setPieces.targetPlayer;
                if (match.state == 5) {
                    // Masks are complements of the bits they clear: -5 clears bit 2, -193 bits 6
                    // and 7, -4 bits 0 and 1, -97 bits 5 and 6, -25 bits 3 and 4. Each decrement
                    // equals the bits removed, e.g. -2 for -193.
                    if (player.team.isAway) {
                        --match.setPieces.actionCode;
                        match.setPieces.frame &= -5;
                        if (player.pos.position.posX < 4608) {
                            if (player.pos.position.posY > 10254) {
                                match.setPieces.actionCode -= 2;
                                match.setPieces.frame &= -193;
                            } else if (player.pos.position.posY < 2034) {
                                match.setPieces.actionCode -= 2;
                                match.setPieces.frame &= -4;
                            }
                        } else if (player.pos.position.posY > 10254) {
                            match.setPieces.actionCode -= 2;
                            match.setPieces.frame &= -97;
                        } else if (player.pos.position.posY < 2034) {
                            match.setPieces.actionCode -= 2;
                            match.setPieces.frame &= -25;
                        }
                    } else {
                        // Home side: -65 clears bit 6, -130 bits 0 and 7, -7 bits 1 and 2, -49
                        // bits 4 and 5, -13 bits 2 and 3.
                        --match.setPieces.actionCode;
                        match.setPieces.frame &= -65;
                        if (player.pos.position.posX < 4608) {
                            if (player.pos.position.posY > 10254) {
                                match.setPieces.actionCode -= 2;
                                match.setPieces.frame &= -130;
                            } else if (player.pos.position.posY < 2034) {
                                match.setPieces.actionCode -= 2;
                                match.setPieces.frame &= -7;
                            }
                        } else if (player.pos.position.posY > 10254) {
                            match.setPieces.actionCode -= 2;
                            match.setPieces.frame &= -49;
                        } else if (player.pos.position.posY < 2034) {
                            match.setPieces.actionCode -= 2;
                            match.setPieces.frame &= -13;
                        }
                    }
                } else if (match.state != 15 && match.state != 4) {
                    // Fresh masks come with their bit count, e.g. 224 is bits 5, 6 and 7, so
                    // actionCode 3. The one-bit masks 64 and 4 allow only direction 6 or 2 and
                    // also set action 4. -57 clears bits 3..5 and -132 bits 0, 1 and 7, each
                    // paired with -3. Cells matching no test leave frame and actionCode as they
                    // were.
                    if (match.state == 9) {
                        if (player.team.isAway) {
                            if (ball.position.cell.row < 2) {
                                if (ball.position.cell.column == 0) {
                                    match.setPieces.actionCode = 2;
                                    match.setPieces.frame = 192;
                                } else if (ball.position.cell.column == 4) {
                                    match.setPieces.actionCode = 2;
                                    match.setPieces.frame = 96;
                                } else {
                                    match.setPieces.actionCode = 3;
                                    match.setPieces.frame = 224;
                                }
                            } else if (ball.position.cell.row == 5) {
                                if (ball.position.cell.column < 2) {
                                    match.setPieces.actionCode = 2;
                                    match.setPieces.frame = 129;
                                } else if (ball.position.cell.column > 2) {
                                    match.setPieces.actionCode = 2;
                                    match.setPieces.frame = 48;
                                } else {
                                    match.setPieces.actionCode = 1;
                                    match.setPieces.frame = 64;
                                    action = 4;
                                }
                            } else if (ball.position.cell.row == 6) {
                                if (ball.position.cell.column < 2) {
                                    match.setPieces.actionCode = 2;
                                    match.setPieces.frame = 3;
                                } else if (ball.position.cell.column > 2) {
                                    match.setPieces.actionCode = 2;
                                    match.setPieces.frame = 24;
                                }
                            } else if (ball.position.cell.column == 0) {
                                match.setPieces.actionCode -= 3;
                                match.setPieces.frame &= -57;
                            } else if (ball.position.cell.column == 4) {
                                match.setPieces.actionCode -= 3;
                                match.setPieces.frame &= -132;
                            }
                        } else if (ball.position.cell.row > 4) {
                            if (ball.position.cell.column == 0) {
                                match.setPieces.actionCode = 2;
                                match.setPieces.frame = 6;
                            } else if (ball.position.cell.column == 4) {
                                match.setPieces.actionCode = 2;
                                match.setPieces.frame = 12;
                            } else {
                                match.setPieces.actionCode = 3;
                                match.setPieces.frame = 14;
                            }
                        } else if (ball.position.cell.row == 1) {
                            if (ball.position.cell.column < 2) {
                                match.setPieces.actionCode = 2;
                                match.setPieces.frame = 3;
                            } else if (ball.position.cell.column > 2) {
                                match.setPieces.actionCode = 2;
                                match.setPieces.frame = 24;
                            } else {
                                match.setPieces.actionCode = 1;
                                match.setPieces.frame = 4;
                                action = 4;
                            }
                        } else if (ball.position.cell.row == 0) {
                            if (ball.position.cell.column < 2) {
                                match.setPieces.actionCode = 2;
                                match.setPieces.frame = 129;
                            } else if (ball.position.cell.column > 2) {
                                match.setPieces.actionCode = 2;
                                match.setPieces.frame = 48;
                            }
                        } else if (ball.position.cell.column == 0) {
                            match.setPieces.actionCode -= 3;
                            match.setPieces.frame &= -57;
                        } else if (ball.position.cell.column == 4) {
                            match.setPieces.actionCode -= 3;
                            match.setPieces.frame &= -132;
                        }
                    }
                } else {
                    // States 4 and 15 drop directions 0 and 4 (-18 is ~17, two bits, hence -2).
                    // States 3, 6, 12 and 17 keep the mask unchanged.
                    match.setPieces.actionCode -= 2;
                    match.setPieces.frame &= -18;
                }

                // pick one of the directions still allowed in the bit mask
                int pick = match.randomInt(match.setPieces.actionCode);
                int bit = 1;

                // pick counts down over set bits only. Example: pick 1 with frame 72 (bits 3 and
                // 6) lands on direction 6. A pick not below the number of set bits finds nothing
                // and leaves newDirection -1.
                for (int index = 0; index < 8; ++index) {
                    if ((match.setPieces.frame & bit) != 0) {
                        if (pick == 0) {
                            newDirection = index;
                            break;
                        }

                        --pick;
                    }

                    bit <<= 1;
                }

                // State 4 takes kick 16 for directions 2 and 6 when randomInt(10) < 7, and state 6
                // takes kick 8 for the other directions on the same test; otherwise both tap with
                // action 2. States 3, 5, 12, 15 and 17 always tap.
                if (match.state == 4) {
                    if ((newDirection == 2 || newDirection == 6) && match.randomInt(10) < 7) {
                        action = 16;
                    } else {
                        action = 2;
                    }
                } else if (match.state == 6) {
                    if (newDirection != 2 && newDirection != 6 && match.randomInt(10) < 7) {
                        action = 8;
                    } else {
                        action = 2;
                    }
                } else if (match.state == 9) {
                    // State 9 keeps an action 4 set above. Otherwise, on a coin toss, a direction
                    // other than 0 and 4 becomes a kick, 16 for 2 or 6 and 8 for the rest, with 2
                    // allowed only for home and 6 only for away.
                    if (action == 0) {
                        if (newDirection != 0 && newDirection != 4 && match.randomInt(2) != 0 && (newDirection != 2 || !team.isAway) && (newDirection != 6 || team.isAway)) {
                            if (newDirection != 2 && newDirection != 6) {
                                action = 8;
                            } else {
                                action = 16;
                            }
                        } else {
                            action = 2;
                        }
                    }
                } else {
                    action = 2;
                }
        }

        // Writes the direction back in applyInput's key bits, so decoding control.current yields
        // newDirection again; -1 writes 0.
        switch (newDirection) {
            case 0:
                control.current = 32;
                break;
            case 1:
                control.current = 34;
                break;
            case 2:
                control.current = 2;
                break;
            case 3:
                control.current = 6;
                break;
            case 4:
                control.current = 4;
                break;
            case 5:
                control.current = 68;
                break;
            case 6:
                control.current = 64;
                break;
            case 7:
                control.current = 96;
                break;
            default:
                control.current = 0;
        }

        // Action 2 is the same released tap as in chooseChaseTarget. Kicks 4, 8 and 16 add 256
        // plus 64 (away) or 2 (home) to current, set count 5 and previous 0, and store kind and
        // spin in control.kick for the aimKick branch. A home kick facing 0 reads 32 | 258 = 290,
        // which applyInput decodes as heading 1.
        switch (action) {
            case 2:
                control.previous = control.current | 256;
                control.current = 0;
                control.count = 1;
                control.kick = 0;
                break;
            case 4:
                control.previous = 0;
                if (team.isAway) {
                    control.current |= 320;
                } else {
                    control.current |= 258;
                }

                control.count = 5;
                control.kick = 4 | spin;
                break;
            case 8:
                control.previous = 0;
                if (team.isAway) {
                    control.current |= 320;
                } else {
                    control.current |= 258;
                }

                control.count = 5;
                control.kick = 8 | spin;
                break;
            case 16:
                control.previous = 0;
                if (team.isAway) {
                    control.current |= 320;
                } else {
                    control.current |= 258;
                }

                control.count = 5;
                control.kick = 16 | spin;
                break;
            case 32:
                break;
            default:
                control.count = 0;
        }

        return newDirection;
    }

    /**
     * Copies heading, vector and speed into prevMotion, the only motion pass and throwIn read.
     */
    public final void saveMotion() {
        prevMotion.heading = motion.heading;
        prevMotion.vector.posX = motion.vector.posX;
        prevMotion.vector.posY = motion.vector.posY;
        prevMotion.vector.posZ = motion.vector.posZ;
        prevMotion.speedLevel = motion.speedLevel;
    }

    /**
     * Moves one tick at motion.speedLevel, or at level 0 only turns toward the ball. The owner
     * runs one level slower, and pace adds (pace - 10) per unit, so 10 is neutral. Example: unit x
     * 1, level 3, pace 12, not owner: 3*6 + 2 = 20.
     */
    private void moveStep(int newDirection, int pace) {
        Ball ball = match.ball;
        if (motion.speedLevel > 0) {
            if (newDirection != -1) {
                motion.heading = newDirection;
            }

            MatchCanvas.directionVector(motion.heading, motion.vector);
            int unitX = motion.vector.posX;
            int unitY = motion.vector.posY;
            // The inner speedLevel > 0 test repeats the outer one. An owner at level 1 gets 0 from
            // this term and moves only by pace - 10.
            if (this == ball.owner && motion.speedLevel > 0) {
                motion.vector.posX = unitX * (motion.speedLevel - 1) * 6;
                motion.vector.posY = unitY * (motion.speedLevel - 1) * 6;
            } else {
                motion.vector.posX = unitX * motion.speedLevel * 6;
                motion.vector.posY = unitY * motion.speedLevel * 6;
            }

            motion.vector.posX += unitX * (pace - 10);
            motion.vector.posY += unitY * (pace - 10);
            // With a target point set, traceLine is given the current point, the target,
            // motion.vector and the step's |x| + |y| length, before the vector is added.
            if (target.position.posX != -1 && target.position.posY != -1) {
                MatchCanvas.traceLine(pos.position.posX, pos.position.posY, target.position.posX, target.position.posY, motion.vector, Math.abs(motion.vector.posX) + Math.abs(motion.vector.posY));
            }

            pos.position.posX += motion.vector.posX;
            pos.position.posY += motion.vector.posY;
            // Only moving ticks advance the animation; a stride image lasts five of them before
            // phase flips.
            ++frame;
            if (frame >= 5) {
                if (phase == 0) {
                    phase = 1;
                } else {
                    phase = 0;
                }

                frame = 0;
            }
        } else {
            // At level 0 only the heading changes, toward the ball, and -1 from directionBetween
            // keeps the old heading. Zeroing posZ also clears any action code, so draw shows the
            // walk frames.
            int heading;
            if ((heading = MatchCanvas.directionBetween(pos.position.posX, pos.position.posY, ball.position.position.posX, ball.position.position.posY, 0, 0)) != -1) {
                motion.heading = heading;
            }

            motion.vector.posX = 0;
            motion.vector.posY = 0;
            motion.vector.posZ = 0;
        }

        // Keeps pos.cell in step with the new position for the grid checks that read it.
        toCell(pos.position.posX, pos.position.posY, pos.cell);
    }

    /**
     * Steers toward target.position once advanceTick reports no action running. If the first
     * directionBetween (margins 150) returns a heading, the target is hidden from moveStep for
     * this step and speed follows the turn. A change of 2..6 steps drops one level (not below 1);
     * anything else, including a stopped start, rises one (to at most 5), so 0 to 6 slows while 0
     * to 7 speeds up. If it returns -1, a second call without margins stops the player on -1 or
     * restarts a stopped one at level 1, and moveStep then sees the target.
     */
    public final void updateMovement(int pace) {
        if (advanceTick()) {
            return;
        }

        int savedX = -1;
        int savedY = 0;
        int heading;
        if ((heading = MatchCanvas.directionBetween(pos.position.posX, pos.position.posY, target.position.posX, target.position.posY, 150, 150)) != -1) {
            savedX = target.position.posX;
            savedY = target.position.posY;
            target.position.posX = -1;
            target.position.posY = -1;
            int turnDiff;
            if (motion.speedLevel != 0 && (turnDiff = Math.abs(motion.heading - heading)) > 1 && turnDiff < 7) {
                if (motion.speedLevel > 1) {
                    --motion.speedLevel;
                }
            } else if (motion.speedLevel < 5) {
                ++motion.speedLevel;
            }
        } else if ((heading = MatchCanvas.directionBetween(pos.position.posX, pos.position.posY, target.position.posX, target.position.posY, 0, 0)) == -1) {
            motion.speedLevel = 0;
        } else if (motion.speedLevel == 0) {
            ++motion.speedLevel;
        }

        moveStep(heading, pace);
        // The target is restored after the step, and a zero-length step then drops it, which ends
        // the steering.
        if (savedX != -1 && savedY != -1) {
            target.position.posX = savedX;
            target.position.posY = savedY;
        }

        if (motion.vector.posX == 0 && motion.vector.posY == 0) {
            target.position.posX = -1;
            target.position.posY = -1;
        }

    }

    /**
     * Steers toward a grid cell, target.cell or else match.playerGridCell, rather than a point.
     */
    public final void moveToBall(int pace) {
        Ball ball = match.ball;
        if (advanceTick()) {
            return;
        }

        int goalColumn;
        int goalRow;
        if (target.cell.column != -1 && target.cell.row != -1) {
            goalColumn = target.cell.column;
            goalRow = target.cell.row;
        } else {
            // playerGridCell returns the goal column in scratch.posX and the row in scratch.posY;
            // they are copied out at once, before scratch is reused.
            match.playerGridCell(this, scratch);
            goalColumn = scratch.posX;
            goalRow = scratch.posY;
        }

        int heading;
        // Headings are computed on cell indices, and speed follows the same turn rule as
        // updateMovement.
        if ((heading = MatchCanvas.directionBetween(pos.cell.column, pos.cell.row, goalColumn, goalRow, 0, 0)) != -1) {
            int turnDiff;
            if (motion.speedLevel != 0 && (turnDiff = Math.abs(motion.heading - heading)) > 1 && turnDiff < 7) {
                if (motion.speedLevel > 1) {
                    --motion.speedLevel;
                }
            } else if (motion.speedLevel < 5) {
                ++motion.speedLevel;
            }
        } else if (pos.position.posX >= 384 && pos.position.posX <= 8832 && pos.position.posY >= 384 && pos.position.posY <= 11904) {
            motion.speedLevel = 0;
        } else {
            // off the pitch: run back in at full speed
            motion.speedLevel = 5;
            // x is tested before y, so a point outside both ranges is corrected along x first;
            // e.g. x 100, y 100 gives heading 0.
            if (pos.position.posX < 384) {
                heading = 0;
            } else if (pos.position.posX > 8832) {
                heading = 4;
            } else if (pos.position.posY < 384) {
                heading = 6;
            } else {
                heading = 2;
            }
        }

        // The tackler is held at level 0, so moveStep only turns it toward the ball.
        if (this == ball.tackler) {
            motion.speedLevel = 0;
        }

        moveStep(heading, pace);
    }

    /**
     * Adjusts the speed for the requested turn and returns true when the owner should release the
     * ball this tick, i.e. when ball.params.scale exceeds the turn's limit. markOpponent keeps
     * threshold within 32..50, so limit 50 never releases, 38 releases for thresholds 39..50 and 0
     * always releases.
     */
    private boolean shouldSwitch(int heading) {
        Ball ball = match.ball;
        int turnDiff;
        // turnDiff is 0 for a stopped player given a heading, 8 when no heading arrives at level 3
        // or more, and -1 when none arrives at level 0..2. Otherwise it is the raw step difference
        // 0..7, where 7 is the wrap-around neighbour grouped with 0 and 1.
        if (heading != -1 && motion.speedLevel == 0) {
            turnDiff = 0;
        } else if (heading == -1) {
            if (motion.speedLevel > 2) {
                turnDiff = 8;
            } else {
                turnDiff = -1;
            }
        } else {
            turnDiff = Math.abs(motion.heading - heading);
        }

        // Examples: at level 4 a 2-step turn drops to level 3 with limit 48; a 4-step turn at
        // level 5 falls to level 1 with limit 38; no input at level 1 drops to level 0 with limit
        // 0, so an owner releases at any scale.
        int limit = 50;
        switch (turnDiff) {
            case 0:
            case 1:
            case 7:
                if (motion.speedLevel < 5) {
                    ++motion.speedLevel;
                }
                break;
            case 2:
            case 6:
                limit = motion.speedLevel >= 4 ? 48 : 50;
                if (motion.speedLevel > 1) {
                    --motion.speedLevel;
                }
                break;
            case 3:
            case 4:
            case 5:
                if (motion.speedLevel >= 4) {
                    limit = 38;
                }

                motion.speedLevel = 1;
                break;
            case 8:
                limit = 38;
                if (motion.speedLevel > 1) {
                    --motion.speedLevel;
                }
                break;
            default:
                if (motion.speedLevel > 0) {
                    limit = 0;
                    --motion.speedLevel;
                } else {
                    limit = 48;
                }
        }

        // An owner that is also the tackler, as markOpponent leaves it, only clears tackler on
        // this call and cannot release on it.
        if (this == ball.owner) {
            if (this == ball.tackler) {
                ball.tackler = null;
            } else if (ball.params.scale > limit) {
                return true;
            }
        }

        return false;
    }

    public final void control(int pace, int keys) {
        Ball ball;
        // While a team-mate touched the ball last and ball.params.recoverTimer > 0, the keys aim
        // the ball via params.result instead of moving the player; in this class only shoot() sets
        // remaining above 0. Opposite keys are not cancelled there.
        if ((ball = match.ball).lastTouch != null && team == ball.lastTouch.team && ball.params.recoverTimer > 0) {
            ball.params.lastDirection = applyInput(team.input, false, keys);
        } else {
            // The decoded heading goes through shouldSwitch before the move, so the speed change
            // applies to this very step, and pass runs only after the move. While an action runs,
            // both are skipped but the keys are still recorded.
            int heading = applyInput(team.input, true, keys);
            if (!advanceTick()) {
                boolean release = shouldSwitch(heading);
                moveStep(heading, pace);
                if (release) {
                    pass();
                }

            }
        }
    }

    public final void controlComputer(int pace) {
        Ball ball;
        // Same split as control: chooseDirection(true) only aims the ball, while
        // chooseDirection(false) writes team.input and returns the heading.
        if ((ball = match.ball).lastTouch != null && team == ball.lastTouch.team && ball.params.recoverTimer > 0) {
            ball.params.lastDirection = chooseDirection(true);
        } else {
            int heading = chooseDirection(false);
            // While team.loaded is set, the player is frozen and advanceTick is not called, so a
            // timed action neither advances nor ends.
            if (team.loaded) {
                motion.vector.posX = 0;
                motion.vector.posY = 0;
                motion.vector.posZ = 0;
                motion.speedLevel = 0;
            } else {
                if (!advanceTick()) {
                    boolean release = shouldSwitch(heading);
                    moveStep(heading, pace);
                    if (release) {
                        pass();
                    }
                }

            }
        }
    }

    /**
     * Finds the closest active team-mate under distance 18000000 that lies exactly in the facing
     * direction. The direction tolerance loosens from 300 to 800 beyond 2000*1000. result.distance
     * holds the best distance, with 0 meaning none yet; returns the mate or null.
     */
    private Player findNearest(PlayerSlot result) {
        result.player = null;
        result.distance = 0;

        for (int index = 0; index < 11; ++index) {
            Player mate;
            if ((mate = team.players[index]) != this && mate.active) {
                // distanceSquared is handed the shared scratch, so callers must not keep values in
                // scratch across this call.
                int distance = MatchCanvas.distanceSquared(pos.position, mate.pos.position, scratch, true);
                if (distance < 18000000 && (distance < result.distance || result.distance == 0)) {
                    int heading;
                    // Example: a mate at 1500000 is tested with margins 300, and one at 5000000
                    // with 800. A nearer mate that fails the heading test does not block a farther
                    // one that passes.
                    if (distance < 2000 * 1000) {
                        heading = MatchCanvas.directionBetween(pos.position.posX, pos.position.posY, mate.pos.position.posX, mate.pos.position.posY, 300, 300);
                    } else {
                        heading = MatchCanvas.directionBetween(pos.position.posX, pos.position.posY, mate.pos.position.posX, mate.pos.position.posY, 800, 800);
                    }

                    if (motion.heading == heading) {
                        result.distance = distance;
                        result.player = mate;
                    }
                }
            }
        }

        return result.player;
    }

    /**
     * Kicks toward the nearest team-mate in the facing direction, with none in state 12. The
     * last toucher moves to previousTouch.
     */
    public final void kickOff(boolean aimed) {
        Ball ball;
        (ball = match.ball).previousTouch = ball.lastTouch;
        ball.lastTouch = this;
        // findNearest runs before directionVector fills scratch below, since distanceSquared is
        // also handed scratch. The receiver found, or null in state 12, is kept in ball.tackler.
        if (match.state != 12) {
            ball.tackler = findNearest(nearest);
        } else {
            ball.tackler = null;
        }

        ball.owner = null;
        ball.motion.heading = motion.heading;
        ball.params.damping = 3;
        MatchCanvas.directionVector(motion.heading, scratch);
        // Kick speed is the heading vector times 55; its |x| + |y| is the length traceLine gets
        // when a receiver exists.
        scratch.posX *= 55;
        scratch.posY *= 55;
        if (ball.tackler != null) {
            int bonus;
            // nearest.distance still holds the distance found by findNearest above; closer mates give
            // a larger bonus.
            if (nearest.distance < 2000 * 1000) {
                bonus = 4;
            } else if (nearest.distance < 6000 * 1000) {
                bonus = 2;
            } else {
                bonus = 0;
            }

            int roll;
            int spread;
            // A negative roll shifts the aim point by 4 * roll on both axes with a random sign,
            // e.g. roll -3 gives -12 or +12; a roll of 0 or more aims at the receiver's own
            // position.
            if ((roll = match.skillRoll(passSkill, staminaSkill, motion.speedLevel, bonus)) < 0) {
                spread = roll << 2;
                if (match.randomInt(2) > 0) {
                    spread = -spread;
                }
            } else {
                spread = 0;
            }

            MatchCanvas.traceLine(pos.position.posX, pos.position.posY, ball.tackler.pos.position.posX + spread, ball.tackler.pos.position.posY + spread, ball.motion.vector, Math.abs(scratch.posX) + Math.abs(scratch.posY));
        } else if (aimed) {
            // Aimed kicks without a receiver keep speed 55 and add a fixed offset. In state 12 a
            // positive pass roll bends the diagonal headings by 40; in states 6 and 5 certain
            // headings at the ball's cell get ±20; all other cases add 0.
            int offsetX = 0;
            int offsetY = 0;
            if (match.state == 12) {
                int roll;
                if ((roll = match.skillRoll(passSkill, staminaSkill, 0, 0)) > 0) {
                    if (motion.heading == 1) {
                        offsetX = -40;
                        offsetY = -40;
                    } else if (motion.heading == 3) {
                        offsetX = 40;
                        offsetY = -40;
                    } else if (motion.heading == 5) {
                        offsetX = 40;
                        offsetY = 40;
                    } else if (motion.heading == 7) {
                        offsetX = -40;
                        offsetY = 40;
                    }
                }
            } else if (match.state == 6) {
                if (ball.position.cell.row == 0) {
                    if (ball.position.cell.column == 0) {
                        if (motion.heading == 0) {
                            offsetX = -20;
                            offsetY = 20;
                        } else if (motion.heading == 6) {
                            offsetX = 20;
                            offsetY = -20;
                        }
                    } else if (motion.heading == 4) {
                        offsetX = 20;
                        offsetY = 20;
                    } else if (motion.heading == 6) {
                        offsetX = -20;
                        offsetY = -20;
                    }
                } else if (ball.position.cell.column == 0) {
                    if (motion.heading == 0) {
                        offsetX = -20;
                        offsetY = -20;
                    } else if (motion.heading == 2) {
                        offsetX = 20;
                        offsetY = 20;
                    }
                } else if (motion.heading == 4) {
                    offsetX = 20;
                    offsetY = -20;
                } else if (motion.heading == 2) {
                    offsetX = -20;
                    offsetY = 20;
                }
            } else if (match.state == 5) {
                if (ball.position.cell.column == 0) {
                    if (motion.heading == 2) {
                        offsetX = 20;
                        offsetY = 20;
                    } else if (motion.heading == 6) {
                        offsetX = 20;
                        offsetY = -20;
                    }
                } else if (motion.heading == 2) {
                    offsetX = -20;
                    offsetY = 20;
                } else if (motion.heading == 6) {
                    offsetX = -20;
                    offsetY = -20;
                }
            }

            ball.motion.vector.posX = scratch.posX + offsetX;
            ball.motion.vector.posY = scratch.posY + offsetY;
        } else {
            // An unaimed kick with no receiver is softened when it runs along x from column 0 or
            // 4, or along y from row 0, 1 or 5 and up. The exact /55 then *40 turns 55 into 40 per
            // unit, and damping drops to 2.
            boolean nearLine = false;
            if (scratch.posX != 0) {
                if (ball.position.cell.column == 0) {
                    nearLine = true;
                } else if (ball.position.cell.column == 4) {
                    nearLine = true;
                }
            }

            if (scratch.posY != 0) {
                if (ball.position.cell.row < 2) {
                    nearLine = true;
                } else if (ball.position.cell.row >= 5) {
                    nearLine = true;
                }
            }

            if (nearLine) {
                scratch.posX /= 55;
                scratch.posY /= 55;
                scratch.posX *= 40;
                scratch.posY *= 40;
                ball.params.damping = 2;
            }

            ball.motion.vector.posX = scratch.posX;
            ball.motion.vector.posY = scratch.posY;
        }

        // Common kick setup: recoverTimer 0 means control does not steer this ball. tick 0 with
        // duration 1 makes the kicker's next advanceTick report one running tick under the current
        // action code.
        ball.motion.vector.posZ = 20;
        ball.params.bounce = 1;
        ball.params.friction = 2;
        ball.params.bounceCount = 1;
        ball.params.pauseTimer = 0;
        ball.params.pauseReset = 0;
        ball.params.recoverTimer = 0;
        tick = 0;
        duration = 1;
        match.playSound(match.kickSound);
    }

    public final void shoot(boolean aimed) {
        Ball ball;
        (ball = match.ball).previousTouch = ball.lastTouch;
        ball.lastTouch = this;
        ball.tackler = null;
        ball.owner = null;
        ball.motion.heading = motion.heading;
        // One shooting roll sets both spread and unaimed speed, 55 + roll per unit; e.g. roll 5
        // gives 60 and roll -10 gives 45.
        int roll = match.skillRoll(shootSkill, staminaSkill, motion.speedLevel, 0);
        MatchCanvas.directionVector(motion.heading, scratch);
        if (aimed) {
            int offsetX = 0;
            int offsetY = 0;
            // In state 12 a roll of 0 or less shifts both axes by the roll itself instead of
            // bending the diagonal.
            if (match.state == 12) {
                if (roll > 0) {
                    if (motion.heading == 1) {
                        offsetX = -40;
                        offsetY = -40;
                    } else if (motion.heading == 3) {
                        offsetX = 40;
                        offsetY = -40;
                    } else if (motion.heading == 5) {
                        offsetX = 40;
                        offsetY = 40;
                    } else if (motion.heading == 7) {
                        offsetX = -40;
                        offsetY = 40;
                    }
                } else {
                    offsetX = roll;
                    offsetY = roll;
                }
            } else if (match.state == 6) {
                if (ball.position.cell.row == 0) {
                    if (ball.position.cell.column == 0) {
                        if (motion.heading == 0) {
                            offsetX = -20;
                            offsetY = 20;
                        } else if (motion.heading == 6) {
                            offsetX = 20;
                            offsetY = -20;
                        } else if (motion.heading == 7) {
                            offsetX = -20;
                            offsetY = -20;
                        }
                    } else if (motion.heading == 4) {
                        offsetX = 20;
                        offsetY = 20;
                    } else if (motion.heading == 6) {
                        offsetX = -20;
                        offsetY = -20;
                    } else if (motion.heading == 5) {
                        offsetX = 20;
                        offsetY = -20;
                    }
                } else if (ball.position.cell.column == 0) {
                    if (motion.heading == 0) {
                        offsetX = -20;
                        offsetY = -20;
                    } else if (motion.heading == 2) {
                        offsetX = 20;
                        offsetY = 20;
                    } else if (motion.heading == 1) {
                        offsetX = -20;
                        offsetY = 20;
                    }
                } else if (motion.heading == 4) {
                    offsetX = 20;
                    offsetY = -20;
                } else if (motion.heading == 2) {
                    offsetX = -20;
                    offsetY = 20;
                } else if (motion.heading == 7) {
                    offsetX = -20;
                    offsetY = -20;
                }
            }

            ball.motion.vector.posX = scratch.posX * 55 + offsetX;
            ball.motion.vector.posY = scratch.posY * 55 + offsetY;
        } else {
            ball.motion.vector.posX = scratch.posX * (roll + 55);
            ball.motion.vector.posY = scratch.posY * (roll + 55);
        }

        ball.motion.vector.posZ = 90;
        ball.params.bounce = 1;
        ball.params.friction = 2;
        ball.params.damping = 3;
        ball.params.bounceCount = 1;
        ball.params.bounceStep = ball.params.bounceCount;
        ball.params.hitLevel = 0;
        ball.params.pauseTimer = 0;
        ball.params.pauseReset = 0;
        // recoverTimer 6 opens the window in which control and controlComputer steer the ball
        // through params.lastDirection while the shooter's team touched it last. The vertical
        // speed is 90, against 20 for kickOff.
        ball.params.recoverTimer = 6;
        tick = 0;
        duration = 1;
        match.playSound(match.kickSound);
    }

    public final void markOpponent() {
        Ball ball = match.ball;
        // Takes possession of the ball: the heading penalty between the player and ball headings
        // becomes the control roll's bonus.
        int headingGap = MatchCanvas.headingPenalty(motion.heading, ball.motion.heading);
        int roll = match.skillRoll(controlSkill, staminaSkill, motion.speedLevel, headingGap);
        ball.previousTouch = ball.lastTouch;
        ball.lastTouch = this;
        ball.tackler = this;
        ball.owner = this;
        ball.motion.heading = motion.heading;
        ball.motion.vector.posZ = 0;
        ball.params.bounce = 1;
        ball.params.friction = 2;
        ball.params.damping = 3;
        ball.params.bounceCount = 0;
        ball.params.bounceStep = ball.params.bounceCount;
        ball.params.hitLevel = 0;
        ball.params.pauseTimer = 0;
        ball.params.pauseReset = 0;
        ball.params.recoverTimer = 0;
        // scale is 48 - roll clamped to 32..50; e.g. roll 10 gives 38, and roll -5 gives 53,
        // clamped to 50. shouldSwitch compares it with its turn limit.
        ball.params.scale = Math.min(Math.max(48 - roll, 32), 50);
    }

    public final void pass() {
        Ball ball;
        (ball = match.ball).previousTouch = ball.lastTouch;
        ball.lastTouch = this;
        ball.tackler = null;
        ball.owner = null;
        // Each axis takes whichever is larger in size: the saved heading times 20 or the saved
        // step. x then gets a random ±20; e.g. a saved x step of 30 beats 20 and ends at 10 or 50.
        MatchCanvas.directionVector(prevMotion.heading, scratch);
        scratch.posX *= 20;
        scratch.posY *= 20;
        if (Math.abs(scratch.posX) > Math.abs(prevMotion.vector.posX)) {
            ball.motion.vector.posX = scratch.posX;
        } else {
            ball.motion.vector.posX = prevMotion.vector.posX;
        }

        if (Math.abs(scratch.posY) > Math.abs(prevMotion.vector.posY)) {
            ball.motion.vector.posY = scratch.posY;
        } else {
            ball.motion.vector.posY = prevMotion.vector.posY;
        }

        if (match.randomInt(2) == 0) {
            ball.motion.vector.posX -= 20;
        } else {
            ball.motion.vector.posX += 20;
        }

        // Tiny vectors, with both axes within 5, get their heading from directionBetween with no
        // margins; larger ones with margins 5.
        if (Math.abs(ball.motion.vector.posX) <= 5 && Math.abs(ball.motion.vector.posY) <= 5) {
            ball.motion.heading = MatchCanvas.directionBetween(ball.position.position.posX, ball.position.position.posY, ball.position.position.posX + ball.motion.vector.posX, ball.position.position.posY + ball.motion.vector.posY, 0, 0);
        } else {
            ball.motion.heading = MatchCanvas.directionBetween(ball.position.position.posX, ball.position.position.posY, ball.position.position.posX + ball.motion.vector.posX, ball.position.position.posY + ball.motion.vector.posY, 5, 5);
        }

        ball.motion.vector.posZ = 10;
        ball.params.bounce = 1;
        ball.params.friction = 2;
        ball.params.damping = 3;
        ball.params.bounceCount = 0;
        ball.params.bounceStep = ball.params.bounceCount;
        ball.params.hitLevel = 0;
        ball.params.pauseTimer = 0;
        ball.params.pauseReset = 0;
        ball.params.recoverTimer = 0;
        tick = 0;
        duration = 1;
    }

    public final void throwIn() {
        Ball ball;
        (ball = match.ball).previousTouch = ball.lastTouch;
        ball.lastTouch = this;
        ball.tackler = null;
        ball.owner = null;
        MatchCanvas.directionVector(prevMotion.heading, scratch);
        // Same scheme as pass but with 16 (a shift by 4) and a random ±16, and with the touch
        // sound.
        scratch.posX <<= 4;
        scratch.posY <<= 4;
        if (Math.abs(scratch.posX) > Math.abs(prevMotion.vector.posX)) {
            ball.motion.vector.posX = scratch.posX;
        } else {
            ball.motion.vector.posX = prevMotion.vector.posX;
        }

        if (Math.abs(scratch.posY) > Math.abs(prevMotion.vector.posY)) {
            ball.motion.vector.posY = scratch.posY;
        } else {
            ball.motion.vector.posY = prevMotion.vector.posY;
        }

        if (match.randomInt(2) == 0) {
            ball.motion.vector.posX -= 16;
        } else {
            ball.motion.vector.posX += 16;
        }

        if (Math.abs(ball.motion.vector.posX) <= 5 && Math.abs(ball.motion.vector.posY) <= 5) {
            ball.motion.heading = MatchCanvas.directionBetween(ball.position.position.posX, ball.position.position.posY, ball.position.position.posX + ball.motion.vector.posX, ball.position.position.posY + ball.motion.vector.posY, 0, 0);
        } else {
            ball.motion.heading = MatchCanvas.directionBetween(ball.position.position.posX, ball.position.position.posY, ball.position.position.posX + ball.motion.vector.posX, ball.position.position.posY + ball.motion.vector.posY, 5, 5);
        }

        ball.motion.vector.posZ = 10;
        ball.params.bounce = 1;
        ball.params.friction = 2;
        ball.params.damping = 3;
        ball.params.bounceCount = 0;
        ball.params.bounceStep = ball.params.bounceCount;
        ball.params.hitLevel = 0;
        ball.params.pauseTimer = 0;
        ball.params.pauseReset = 0;
        ball.params.recoverTimer = 0;
        tick = 0;
        duration = 1;
        match.playSound(match.touchSound);
    }

    public final void dribble() {
        Ball ball;
        (ball = match.ball).previousTouch = ball.lastTouch;
        ball.lastTouch = this;
        ball.tackler = null;
        ball.owner = null;
        ball.motion.heading = motion.heading;
        MatchCanvas.directionVector(motion.heading, scratch);
        // The ball starts at half the player's height, e.g. 300 during a run-up gives 150.
        ball.position.position.posZ = pos.position.posZ >> 1;
        ball.motion.vector.posX = scratch.posX * 50;
        ball.motion.vector.posY = scratch.posY * 50;
        ball.motion.vector.posZ = 10;
        ball.params.bounce = 1;
        ball.params.friction = 2;
        ball.params.damping = 3;
        ball.params.bounceCount = 0;
        ball.params.bounceStep = ball.params.bounceCount;
        ball.params.hitLevel = 0;
        ball.params.pauseTimer = 0;
        ball.params.pauseReset = 0;
        ball.params.recoverTimer = 0;
        tick = 0;
        duration = 1;
        match.playSound(match.kickSound);
    }

    public final void headBall() {
        Ball ball;
        (ball = match.ball).previousTouch = ball.lastTouch;
        ball.lastTouch = this;
        ball.tackler = null;
        ball.owner = null;
        ball.motion.heading = motion.heading;
        MatchCanvas.directionVector(motion.heading, scratch);
        ball.motion.vector.posX = scratch.posX * 50;
        ball.motion.vector.posY = scratch.posY * 50;
        ball.motion.vector.posZ = 10;
        ball.params.bounce = 1;
        ball.params.friction = 2;
        ball.params.damping = 3;
        ball.params.bounceCount = 0;
        ball.params.bounceStep = ball.params.bounceCount;
        ball.params.hitLevel = 0;
        ball.params.pauseTimer = 0;
        ball.params.pauseReset = 0;
        ball.params.recoverTimer = 0;
        // Unlike dribble, the header stops the player and leaves the ball's height as it was.
        motion.vector.posX = 0;
        motion.vector.posY = 0;
        motion.speedLevel = 0;
        tick = 0;
        duration = 1;
        match.playSound(match.touchSound);
    }

    public final void prepareShot() {
        // Starts only from idle; advanceTick then plays a 10-tick run-up at level 5 that ends in a
        // 20-tick stand.
        if (duration != 0) {
            return;
        }

        motion.vector.posZ = 150;
        motion.speedLevel = 5;
        tick = 0;
        duration = 10;
    }

    public final void tackle() {
        // Away players may tackle only at y 6144 or more and home players only at 6144 or less; a
        // running action also blocks it.
        if (team.isAway) {
            if (pos.position.posY < 6144) {
                return;
            }
        } else if (pos.position.posY > 6144) {
            return;
        }

        if (duration != 0) {
            return;
        }

        motion.vector.posZ = 100;
        motion.speedLevel = 5;
        tick = 0;
        duration = 8;
    }

    public final void clearBall() {
        // Starts only from idle: 20 ticks with code -1, moving only in the first 10.
        if (duration != 0) {
            return;
        }

        motion.vector.posZ = -1;
        motion.speedLevel = 5;
        tick = 0;
        duration = 20;
    }

    public final void fall() {
        // Unlike the starters above, this overrides any running action: 20 ticks with code -2,
        // drawn from frames 8..15 of sheet2.
        motion.vector.posX = 0;
        motion.vector.posY = 0;
        motion.vector.posZ = -2;
        motion.speedLevel = 0;
        tick = 0;
        duration = 20;
        match.playSound(match.touchSound);
    }

    public final void standStill() {
        // A 5-tick pause with code 0; advanceTick keeps the step at 0 and draw shows the walk
        // frames.
        motion.vector.posX = 0;
        motion.vector.posY = 0;
        motion.vector.posZ = 0;
        motion.speedLevel = 0;
        tick = 0;
        duration = 5;
    }

    public final void draw(Graphics graphics) {
        int width = team.frameWidth;
        int height = team.frameHeight;
        Camera camera = match.camera;
        // World coordinates are divided by match.cellSize, shifted by the camera window and
        // centred on the frame; nothing is drawn unless the frame overlaps the window.
        int screenX = pos.position.posX / match.cellSize - camera.window.x - width / 2;
        int screenY = pos.position.posY / match.cellSize - camera.window.y - height / 2;
        if (screenX + width > 0 && screenY + height > 0 && screenX < camera.window.width && screenY < camera.window.height) {
            Image sheet;
            int frameIndex;
            // Frames sit side by side, one width each. Code -2 uses 8 + heading, -1 uses 16 +
            // heading, and 100 uses 24 for away or 25 for home. Code 0 uses sheet1, with phase
            // adding 8, and other codes such as 150 or -4 use the first eight of sheet2. Example:
            // heading 3 during clearBall is frame 19, at source x 19 * width.
            switch (motion.vector.posZ) {
                case -2:
                    sheet = team.sheet2;
                    frameIndex = 8 + motion.heading;
                    break;
                case -1:
                    sheet = team.sheet2;
                    frameIndex = 16 + motion.heading;
                    break;
                default:
                    sheet = team.sheet2;
                    frameIndex = motion.heading;
                    break;
                case 0:
                    sheet = team.sheet1;
                    if (phase == 0) {
                        frameIndex = motion.heading;
                    } else {
                        frameIndex = 8 + motion.heading;
                    }
                    break;
                case 100:
                    sheet = team.sheet2;
                    if (team.isAway) {
                        frameIndex = 24;
                    } else {
                        frameIndex = 25;
                    }
            }

            ImageRegion.drawRegion(graphics, sheet, frameIndex * width, 0, width, height, screenX, screenY);
            // The number is drawn two character heights above the player held in team.activeSlot.
            if (match.state != 1 && team.controlMode != 1 && this == team.activeSlot.player) {
                BitmapFont font = match.font;
                font.drawText(graphics, new StringBuffer().append("").append(number).toString(), screenX, screenY - 2 * font.getCharHeight(), match.textColor);
            }
        }
    }
}
