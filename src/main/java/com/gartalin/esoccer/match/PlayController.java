/*
 * Each restart of play is staged here by writing the shared MatchCanvas fields (state, screenMode,
 * flags, ball) and this object's public fields: phase, timer, actingTeam, direction, targetPos,
 * actionCode and frame. Every active player gets a target in one of two forms: a grid cell with
 * target position -1, -1, or an explicit position turned into a cell by Player.toCell. homeSlots
 * and awaySlots hold formation cells that setupRestart, setupGoalKick and setupCornerKick load,
 * and that setupThrowIn only reads, so the slot table it uses is whichever was loaded last. Bit 32
 * of match.flags is set when nextPenalty starts the shoot-out sequence, and several setups return
 * early or branch on it. Goals, warnings and send-offs are appended to a team's event list through
 * addEvent.
 */
package com.gartalin.esoccer.match;

public final class PlayController {
    /**
     * The canvas whose state, flags, clock, ball, camera and referee every setup method reads and
     * writes.
     */
    private MatchCanvas match = null;
    /**
     * Set to 1 by each restart setup and to 5 when awardFoul stages a warning or a send-off.
     */
    public int phase;
    /**
     * Start value for the new state, written as 0, 60 or 90 by the setups.
     */
    public int timer;
    /**
     * Team that takes the restart. Most setups use curTeam when it is non-null, and otherwise the
     * team opposite prevTeam.
     */
    public Team actingTeam = null;
    /**
     * Written only by awardFoul, which sets it to the player being warned or sent off.
     */
    public Player targetPlayer = null;
    /**
     * Values 0 to 7 are chosen by side and team, and setupKickOff sets -1.
     */
    public int direction;
    /**
     * Usually a point 60 or 90 off the ball's target. A -1 in a coordinate leaves that coordinate
     * unset.
     */
    public Position3 targetPos = new Position3();
    /**
     * The setups write 3, 5 or 8 here.
     */
    public int actionCode;
    public int frame;
    /**
     * Holds the shoot-out bookkeeping that nextPenalty reads and updates: firstTeam, kickingTeam,
     * taker, kickNumber, roundsLeft and countdown.
     */
    public Match shootout;
    /**
     * Ten formation cells, column in posX and row in posY, one per outfield index 1 to 10 (entry i
     * - 1). They go to the acting team, whether it is home or away.
     */
    private Position3[] homeSlots = new Position3[10];
    /**
     * The matching ten cells for the team opposite the acting team.
     */
    private Position3[] awaySlots = new Position3[10];

    /**
     * All twenty slot objects are created here, so the setups only overwrite their fields and
     * never need a null check.
     */
    public PlayController(MatchCanvas canvas) {
        this.match = canvas;
        for(int i = 0; i < 10; ++i) {
            this.homeSlots[i] = new Position3();
            this.awaySlots[i] = new Position3();
        }

        this.shootout = new Match(this);
    }

    public final void resetPieces(Camera cam, Ball ball, Team home, Team away) {
        // -7 is ~6 in two's complement, so this clears the flag bits worth 2 and 4 and keeps every
        // other bit, bit 32 included.
        this.match.flags &= -7;
        cam.pan.mode = -1;
        // In state 15 the ball keeps its owner, the keeper that setupThrowIn assigned. In any
        // other state the owner is cleared.
        if (this.match.state != 15) {
            ball.owner = null;
        }

        ball.tackler = null;
        // The ball's scale goes back to 30 on every reset.
        ball.params.scale = 30;
        // Both teams are cleared the same way: the two slot players are emptied and all four input
        // counters are zeroed, so no input from before the restart carries over.
        home.chaseSlot.player = null;
        home.activeSlot.player = null;
        home.input.current = 0;
        home.input.previous = 0;
        home.input.count = 0;
        home.input.kick = 0;
        away.chaseSlot.player = null;
        away.activeSlot.player = null;
        away.input.current = 0;
        away.input.previous = 0;
        away.input.count = 0;
        away.input.kick = 0;
    }

    /**
     * Appends one record of a shirt number, the current match minute and a type code. The types
     * used in this class are 1 and 2 for goals in setupRestart, 3 for a scored shoot-out kick, 4
     * for a warning and 5 for a send-off.
     */
    private void addEvent(Team team, int number, int type) {
        // eventCount is the number of events used. When it reaches the array length, the array
        // grows by 10: with 10 events stored, the array becomes 20 long and keeps all 10.
        if (team.eventCount >= team.events.length) {
            PlayerStats[] events = new PlayerStats[team.events.length + 10];

            for(int i = 0; i < team.events.length; ++i) {
                events[i] = team.events[i];
            }

            team.events = events;
        }

        // A fresh PlayerStats is created every time. The entry past eventCount that awardFoul
        // leaves stale after a removal is replaced here, not reused.
        team.events[team.eventCount] = new PlayerStats();
        team.events[team.eventCount].number = number;
        team.events[team.eventCount].minute = this.match.minute;
        team.events[team.eventCount].type = type;
        ++team.eventCount;
    }

    /**
     * Advances every active player of both teams from index offset to 10 by one step of 10. It
     * returns true only if, after that step, none of them has a non-zero x or y motion or a
     * positive duration. An offset of 0 includes the keepers and 1 skips them. Each call moves the
     * players, so calling it also advances them.
     */
    public static boolean allPlayersIdle(Team home, Team away, int offset) {
        boolean flag = true;

        for(int i = offset; i < 11; ++i) {
            Player target;
            if ((target = home.players[i]).active) {
                // An explicit target goes through updateMovement. A -1 in either coordinate, which
                // the setups write when they give only a target cell, goes through moveToBall.
                if (target.target.position.posX != -1 && target.target.position.posY != -1) {
                    target.updateMovement(10);
                } else {
                    target.moveToBall(10);
                }

                // The loop does not stop at the first moving player, so every player in range is
                // still stepped this call.
                if (target.motion.vector.posX != 0 || target.motion.vector.posY != 0 || target.duration > 0) {
                    flag = false;
                }
            }

            if ((target = away.players[i]).active) {
                if (target.target.position.posX != -1 && target.target.position.posY != -1) {
                    target.updateMovement(10);
                } else {
                    target.moveToBall(10);
                }

                if (target.motion.vector.posX != 0 || target.motion.vector.posY != 0 || target.duration > 0) {
                    flag = false;
                }
            }
        }

        return flag;
    }

    /**
     * Sets state 16, screen mode 0, phase 1 and timer 90 for kickingTeam, then lines up both teams
     * and puts the ball in the middle.
     */
    public final void setupKickOff(Team kickingTeam, Team otherTeam) {
        this.match.state = 16;
        this.match.screenMode = 0;
        this.phase = 1;
        this.actingTeam = kickingTeam;
        this.timer = 90;
        // Precedence is (9216 - width) >> 1, because subtraction binds tighter than the shift. For
        // camera width 5000, cellsH = 4608 + 2108 = 6716 and cellsV = 2108 + 850 = 2958. The eleven
        // players then sit 300 apart starting one step after these values.
        int cellsH = 4608 + (9216 - this.match.camera.scaledWidth >> 1);
        // cellsV hardly depends on the width, because the two halves cancel: (9216 - w) / 2 + (w -
        // 3300) / 2 is about 2958 for any w. For w = 5001 it is 2107 + 850 = 2957, one less
        // because of the shift rounding.
        int cellsV = (9216 - this.match.camera.scaledWidth >> 1) + (this.match.camera.scaledWidth - 3300 >> 1);

        // Index 0 stands 300 past the base and index 10 stands 3300 past it. With cellsV 2958, the
        // targets run from x 3258 to 6258.
        for (int i = 0; i < 11; ++i) {
            Player player;
            (player = kickingTeam.players[i]).pos.position.posX = cellsH + (i + 1) * 300;
            // Away players stand at y 5844 and home players at 6444, which is 300 either side of
            // the ball's y of 6144. Each player walks along its own row, since the target y equals
            // the current y.
            if (kickingTeam.isAway) {
                player.pos.position.posY = 5844;
            } else {
                player.pos.position.posY = 6444;
            }

            player.target.position.posX = cellsV + (i + 1) * 300;
            player.target.position.posY = player.pos.position.posY;
            // The target cell is derived from the explicit target, so the position and the cell
            // stay consistent for the movement code.
            Player.toCell(player.target.position.posX, player.target.position.posY, player.target.cell);
            (player = otherTeam.players[i]).pos.position.posX = cellsH + (i + 1) * 300;
            if (otherTeam.isAway) {
                player.pos.position.posY = 5844;
            } else {
                player.pos.position.posY = 6444;
            }

            player.target.position.posX = cellsV + (i + 1) * 300;
            player.target.position.posY = player.pos.position.posY;
            Player.toCell(player.target.position.posX, player.target.position.posY, player.target.cell);
        }

        // The ball is placed and targeted at 4608, 6144. Other setups compare against these same
        // two values to pick a side or a half.
        this.match.ball.position.position.posX = 4608;
        this.match.ball.position.position.posY = 6144;
        this.match.ball.target.position.posX = 4608;
        this.match.ball.target.position.posY = 6144;
        this.direction = -1;
        this.targetPos.posX = -1;
        this.targetPos.posY = -1;
        // The cheer plays only when neither team has loaded set.
        if (!kickingTeam.loaded && !otherTeam.loaded) {
            this.match.playSound(this.match.cheerSound);
        }

    }

    public final void setupThrowIn(Ball ball, Team curTeam, Team prevTeam) {
        int[][][] slots = new int[][][]{{{2, 3}, {5, 3}, {10, 3}, {13, 3}, {2, 5}, {5, 5}, {10, 5}, {13, 5}, {7, 7}, {8, 7}}, {{2, 3}, {5, 3}, {10, 3}, {13, 3}, {2, 5}, {5, 5}, {10, 5}, {13, 5}, {7, 8}, {8, 8}}};
        // With bit 32 set, state, phase and timer are left as they were, and only the team, ball
        // and player targets below are written.
        if ((this.match.flags & 32) == 0) {
            this.match.state = 15;
            this.phase = 1;
            this.timer = 0;
        }

        // With curTeam null, the acting team is whichever of home and away is not prevTeam.
        if (curTeam != null) {
            this.actingTeam = curTeam;
        } else if (prevTeam == this.match.homeTeam) {
            this.actingTeam = this.match.awayTeam;
        } else {
            this.actingTeam = this.match.homeTeam;
        }

        // The ball keeps its x and is targeted 90 in front of the acting keeper: y + 90 for an
        // away team and y - 90 for a home team.
        ball.target.position.posX = ball.position.position.posX;
        if (this.actingTeam.isAway) {
            ball.target.position.posY = this.actingTeam.keeper.player.pos.position.posY + 90;
        } else {
            ball.target.position.posY = this.actingTeam.keeper.player.pos.position.posY - 90;
        }

        // Only outfield indices 1 to 10 are placed. Each takes the slot at index i - 1, and a
        // non-away team mirrors it to 15 - column and 15 - row. Slot {2, 3} becomes column 13, row
        // 12 for a home team. The -1 position makes the player steer by the cell alone.
        for (int i = 1; i < 11; ++i) {
            Player player;
            if ((player = this.actingTeam.players[i]).active) {
                player.target.cell.column = this.homeSlots[i - 1].posX;
                player.target.cell.row = this.homeSlots[i - 1].posY;
                if (!this.actingTeam.isAway) {
                    player.target.cell.column = 15 - player.target.cell.column;
                    player.target.cell.row = 15 - player.target.cell.row;
                }

                player.target.position.posX = -1;
                player.target.position.posY = -1;
            }

            if ((player = prevTeam.players[i]).active) {
                player.target.cell.column = this.awaySlots[i - 1].posX;
                player.target.cell.row = this.awaySlots[i - 1].posY;
                if (!prevTeam.isAway) {
                    player.target.cell.column = 15 - player.target.cell.column;
                    player.target.cell.row = 15 - player.target.cell.row;
                }

                player.target.position.posX = -1;
                player.target.position.posY = -1;
            }
        }

        this.actionCode = 5;
        this.targetPos.posX = -1;
        this.targetPos.posY = -1;
        if (this.actingTeam.isAway) {
            this.direction = 6;
            this.frame = 241;
        } else {
            this.direction = 2;
            this.frame = 31;
        }

        // targetPos keeps x -1, set above, and takes the ball's target y.
        this.targetPos.posY = ball.target.position.posY;
        Player controlled;
        (controlled = this.actingTeam.keeper.player).target.position.posX = controlled.pos.position.posX;
        controlled.target.position.posY = controlled.pos.position.posY;
        Player.toCell(controlled.target.position.posX, controlled.target.position.posY, controlled.target.cell);
        this.match.ball.owner = controlled;
    }

    public final void setupRestart(Ball ball, Team curTeam, Team prevTeam, int restartType) {
        int[][][] slots = new int[][][]{{{2, 3}, {5, 3}, {10, 3}, {13, 3}, {2, 7}, {5, 5}, {10, 5}, {13, 7}, {7, 7}, {8, 7}}, {{2, 3}, {5, 3}, {10, 3}, {13, 3}, {2, 4}, {5, 4}, {10, 4}, {13, 4}, {6, 5}, {9, 5}}};

        // Row 0 of the table goes to the acting team's slots and row 1 to the other team's.
        // setupThrowIn later reads whatever this loaded.
        for (int i = 0; i < 10; ++i) {
            this.homeSlots[i].posX = slots[0][i][0];
            this.homeSlots[i].posY = slots[0][i][1];
            this.awaySlots[i].posX = slots[1][i][0];
            this.awaySlots[i].posY = slots[1][i][1];
        }

        // State 3, screen mode 1 and timer 0 are the defaults. Restart types 2, 4, 5 and 3 below
        // replace the state and timer.
        this.match.state = 3;
        this.match.screenMode = 1;
        this.phase = 1;
        this.actingTeam = curTeam;
        this.timer = 0;
        if (curTeam != null) {
            this.actingTeam = curTeam;
        } else if (prevTeam == this.match.homeTeam) {
            this.actingTeam = this.match.awayTeam;
        } else {
            this.actingTeam = this.match.homeTeam;
        }

        // Types 2, 4 and 5 swap which team is away, add one to half, and move the clock to minute
        // 45, 90 or 105 in that order.
        switch(restartType) {
            case 2:
            case 4:
            case 5:
                this.match.state = 10;
                this.timer = 60;
                if (this.actingTeam.isAway) {
                    this.actingTeam.isAway = false;
                    prevTeam.isAway = true;
                } else {
                    this.actingTeam.isAway = true;
                    prevTeam.isAway = false;
                }

                ++this.match.half;
                if (restartType == 2) {
                    this.match.minute = 45;
                } else if (restartType == 4) {
                    this.match.minute = 90;
                } else {
                    this.match.minute = 105;
                }

                // matchTicks is minute × ticksPerMinute × 2, since 20 / 10 is exact. Minute 45
                // with ticksPerMinute 10 gives 45 × 10 × 20 / 10 = 900.
                this.match.matchTicks = this.match.minute * this.match.ticksPerMinute * 20 / 10;
                break;
            // Type 3 sets state 8 and timer 90, and credits the goal to prevTeam, not to the
            // acting team.
            case 3:
                this.match.state = 8;
                this.timer = 90;
                ++prevTeam.goals;
                // ball.lastTouch must be non-null here. The event goes to the last toucher's number
                // when he is on prevTeam, otherwise to the previous toucher when the acting team's
                // keeper touched it last. Type 1 or 2 records which case applied.
                if (ball.lastTouch.team == prevTeam) {
                    this.addEvent(prevTeam, ball.lastTouch.number, 1);
                    break;
                }

                if (ball.lastTouch == this.actingTeam.keeper.player && ball.previousTouch != null && ball.previousTouch.team == prevTeam) {
                    this.addEvent(prevTeam, ball.previousTouch.number, 1);
                    break;
                }

                if (ball.lastTouch == this.actingTeam.keeper.player && ball.previousTouch != null) {
                    this.addEvent(prevTeam, ball.previousTouch.number, 2);
                    break;
                }

                this.addEvent(prevTeam, ball.lastTouch.number, 2);
                break;
            default:
                break;
        }

        // Whatever the type, the ball is then targeted back at the middle, 4608, 6144.
        ball.target.position.posX = 4608;
        ball.target.position.posY = 6144;
        int topPlace = 0;
        int secondPlace = 0;

        // find the two highest line-up places of the kicking team
        for(int i = 0; i < 11; ++i) {
            Player player;
            if ((player = this.actingTeam.players[i]).active) {
                // Keeps the two highest places, counting duplicates. Places 8, 8, 5 give topPlace
                // 8 and secondPlace 8. A place of 0 never counts, because both start at 0.
                if (player.place > topPlace) {
                    secondPlace = topPlace;
                    topPlace = player.place;
                } else if (player.place > secondPlace) {
                    secondPlace = player.place;
                }
            }
        }

        // Both keepers get -1, -1, so they move by their existing target cell, which is left
        // unchanged here.
        Player controlled;
        (controlled = this.actingTeam.keeper.player).target.position.posX = -1;
        controlled.target.position.posY = -1;
        Player otherControlled;
        (otherControlled = prevTeam.keeper.player).target.position.posX = -1;
        otherControlled.target.position.posY = -1;

        for(int i = 1; i < 11; ++i) {
            Player player;
            if ((player = this.actingTeam.players[i]).active) {
                // Players below secondPlace take formation cells. Every player at secondPlace
                // shares one spot about 700 from the centre, and anyone higher shares the spot on
                // the other side. When the top two places tie, all tied players land on the same
                // spot.
                if (player.place < secondPlace) {
                    player.target.cell.column = this.homeSlots[i - 1].posX;
                    player.target.cell.row = this.homeSlots[i - 1].posY;
                    if (!this.actingTeam.isAway) {
                        player.target.cell.column = 15 - player.target.cell.column;
                        player.target.cell.row = 15 - player.target.cell.row;
                    }

                    // Both branches give the centre of the cell, since (c + 1) × 528 - 264 equals
                    // c × 528 + 264. Column 3 gives 384 + 1584 + 264 = 2232, and column 12 gives
                    // 6984 either way. Rows are 720 high, so row 3 gives 384 + 2160 + 360 = 2904.
                    if (player.target.cell.column < 8) {
                        player.target.position.posX = 384 + player.target.cell.column * 528 + 264;
                    } else {
                        player.target.position.posX = 384 + (player.target.cell.column + 1) * 528 - 264;
                    }

                    if (player.target.cell.row < 8) {
                        player.target.position.posY = 384 + player.target.cell.row * 720 + 360;
                    } else {
                        player.target.position.posY = 384 + (player.target.cell.row + 1) * 720 - 360;
                    }
                } else if (player.place == secondPlace) {
                    // 3908 and 5307 are 700 left and 699 right of 4608. The side depends on
                    // whether the acting team is away.
                    if (this.actingTeam.isAway) {
                        player.target.position.posX = 3908;
                    } else {
                        player.target.position.posX = 5307;
                    }

                    player.target.position.posY = 6144;
                    Player.toCell(player.target.position.posX, player.target.position.posY, player.target.cell);
                } else {
                    // This is the mirror of the secondPlace spot: 5308 for an away team and 3908
                    // for a home team.
                    if (this.actingTeam.isAway) {
                        player.target.position.posX = 5308;
                    } else {
                        player.target.position.posX = 3908;
                    }

                    player.target.position.posY = 6144;
                    Player.toCell(player.target.position.posX, player.target.position.posY, player.target.cell);
                }
            }

            // The other team always takes its mirrored formation cell, converted to an explicit
            // cell centre with the same formulas as above.
            if ((player = prevTeam.players[i]).active) {
                player.target.cell.column = this.awaySlots[i - 1].posX;
                player.target.cell.row = this.awaySlots[i - 1].posY;
                if (!prevTeam.isAway) {
                    player.target.cell.column = 15 - player.target.cell.column;
                    player.target.cell.row = 15 - player.target.cell.row;
                }

                if (player.target.cell.column < 8) {
                    player.target.position.posX = 384 + player.target.cell.column * 528 + 264;
                } else {
                    player.target.position.posX = 384 + (player.target.cell.column + 1) * 528 - 264;
                }

                if (player.target.cell.row < 8) {
                    player.target.position.posY = 384 + player.target.cell.row * 720 + 360;
                } else {
                    player.target.position.posY = 384 + (player.target.cell.row + 1) * 720 - 360;
                }
            }
        }

        // targetPos lies 90 to the left of the ball's target for an away acting team and 90 to the
        // right for a home one.
        this.actionCode = 8;
        this.frame = 255;
        if (this.actingTeam.isAway) {
            this.direction = 0;
            this.targetPos.posX = ball.target.position.posX - 90;
        } else {
            this.direction = 4;
            this.targetPos.posX = ball.target.position.posX + 90;
        }

        this.targetPos.posY = ball.target.position.posY;
    }

    public final void setupGoalKick(Ball ball, Team curTeam, Team prevTeam) {
        int[][][] slots = new int[][][]{{{2, 3}, {5, 3}, {10, 3}, {13, 3}, {2, 5}, {5, 5}, {10, 5}, {13, 5}, {7, 7}, {8, 7}}, {{2, 3}, {5, 3}, {10, 3}, {13, 3}, {2, 5}, {5, 5}, {10, 5}, {13, 5}, {7, 8}, {8, 8}}};

        // The slot table is loaded even when bit 32 makes the method return at once, so a later
        // setupThrowIn will use these cells.
        for (int i = 0; i < 10; ++i) {
            this.homeSlots[i].posX = slots[0][i][0];
            this.homeSlots[i].posY = slots[0][i][1];
            this.awaySlots[i].posX = slots[1][i][0];
            this.awaySlots[i].posY = slots[1][i][1];
        }

        if ((this.match.flags & 32) != 0) {
            return;
        }

        this.match.state = 4;
        this.phase = 1;
        this.timer = 0;
        // The acting team is always the one opposite prevTeam. curTeam is not read.
        if (prevTeam == this.match.homeTeam) {
            this.actingTeam = this.match.awayTeam;
        } else {
            this.actingTeam = this.match.homeTeam;
        }

        // The ball goes 900 to the side of 4608 where it currently lies: x 3708 or 5508.
        if (ball.position.position.posX < 4608) {
            ball.target.position.posX = 3708;
        } else {
            ball.target.position.posX = 5508;
        }

        // y 934 for an away acting team and 11354 for a home one. Their sum is 12288, twice the
        // middle y, so the two points mirror each other.
        if (this.actingTeam.isAway) {
            ball.target.position.posY = 934;
        } else {
            ball.target.position.posY = 11354;
        }

        // Same placement as in setupThrowIn: cell targets taken from the loaded slots, mirrored
        // for non-away teams.
        for (int i = 1; i < 11; ++i) {
            Player player;
            if ((player = this.actingTeam.players[i]).active) {
                player.target.cell.column = this.homeSlots[i - 1].posX;
                player.target.cell.row = this.homeSlots[i - 1].posY;
                if (!this.actingTeam.isAway) {
                    player.target.cell.column = 15 - player.target.cell.column;
                    player.target.cell.row = 15 - player.target.cell.row;
                }

                player.target.position.posX = -1;
                player.target.position.posY = -1;
            }

            if ((player = prevTeam.players[i]).active) {
                player.target.cell.column = this.awaySlots[i - 1].posX;
                player.target.cell.row = this.awaySlots[i - 1].posY;
                if (!prevTeam.isAway) {
                    player.target.cell.column = 15 - player.target.cell.column;
                    player.target.cell.row = 15 - player.target.cell.row;
                }

                player.target.position.posX = -1;
                player.target.position.posY = -1;
            }
        }

        this.actionCode = 5;
        // targetPos stays on the ball's x, 90 nearer the goal line: 844 for an away team and 11444
        // for a home one.
        this.targetPos.posX = ball.target.position.posX;
        if (this.actingTeam.isAway) {
            this.direction = 6;
            this.targetPos.posY = ball.target.position.posY - 90;
            this.frame = 241;
        } else {
            this.direction = 2;
            this.targetPos.posY = ball.target.position.posY + 90;
            this.frame = 31;
        }
    }

    public final void setupPlacedKick(Ball ball, Team curTeam, Team prevTeam, int spotX, int spotY) {
        // With bit 32 set, nothing is changed, not even the ball target.
        if ((this.match.flags & 32) != 0) {
            return;
        }

        this.match.state = 5;
        this.phase = 1;
        this.timer = 0;
        // As in setupGoalKick, the acting team is the one opposite prevTeam, and curTeam is not
        // read.
        if (prevTeam == this.match.homeTeam) {
            this.actingTeam = this.match.awayTeam;
        } else {
            this.actingTeam = this.match.homeTeam;
        }

        ball.target.position.posX = spotX;
        ball.target.position.posY = spotY;
        // grid cells are computed with the ball temporarily moved to the kick spot
        int savedX = ball.position.position.posX;
        int savedY = ball.position.position.posY;
        ball.position.position.posX = ball.target.position.posX;
        ball.position.position.posY = ball.target.position.posY;
        // The cell is recomputed so that it matches the moved position for the playerGridCell
        // calls below.
        Ball.computeCell(ball.position.position.posX, ball.position.position.posY, ball.position.cell);
        // One scratch Position3 is reused for every player. Its fields are copied out before the
        // next call overwrites them.
        Position3 cell = new Position3();

        for (int i = 1; i < 11; ++i) {
            Player player;
            if ((player = this.actingTeam.players[i]).active) {
                this.match.playerGridCell(player, cell);
                player.target.cell.column = cell.posX;
                player.target.cell.row = cell.posY;
                player.target.position.posX = -1;
                player.target.position.posY = -1;
            }

            if ((player = prevTeam.players[i]).active) {
                this.match.playerGridCell(player, cell);
                player.target.cell.column = cell.posX;
                player.target.cell.row = cell.posY;
                player.target.position.posX = -1;
                player.target.position.posY = -1;
            }
        }

        // The ball's real position and cell are restored. Only the target keeps the kick spot.
        ball.position.position.posX = savedX;
        ball.position.position.posY = savedY;
        Ball.computeCell(ball.position.position.posX, ball.position.position.posY, ball.position.cell);
        this.actionCode = 5;
        // The spot's side of 4608 decides the approach: from 90 to the left with direction 0 and
        // frame 199, or from 90 to the right with direction 4 and frame 124.
        if (ball.target.position.posX < 4608) {
            this.direction = 0;
            this.targetPos.posX = ball.target.position.posX - 90;
            this.frame = 199;
        } else {
            this.direction = 4;
            this.targetPos.posX = ball.target.position.posX + 90;
            this.frame = 124;
        }

        this.targetPos.posY = ball.target.position.posY;
    }

    public final void setupCornerKick(Ball ball, Team curTeam, Team prevTeam) {
        int[][][] slots = new int[][][]{{{3, 12}, {6, 8}, {9, 8}, {12, 12}, {1, 14}, {6, 12}, {9, 12}, {14, 14}, {7, 14}, {8, 14}}, {{4, 0}, {7, 1}, {8, 1}, {11, 0}, {5, 4}, {6, 3}, {9, 3}, {10, 4}, {6, 6}, {9, 7}}};

        for (int i = 0; i < 10; ++i) {
            this.homeSlots[i].posX = slots[0][i][0];
            this.homeSlots[i].posY = slots[0][i][1];
            this.awaySlots[i].posX = slots[1][i][0];
            this.awaySlots[i].posY = slots[1][i][1];
        }

        // With bit 32 set, only the slot table is loaded. No whistle plays and no state changes.
        if ((this.match.flags & 32) != 0) {
            return;
        }

        this.match.playSound(this.match.whistleSound);
        this.match.state = 6;
        this.phase = 1;
        this.timer = 0;
        if (prevTeam == this.match.homeTeam) {
            this.actingTeam = this.match.awayTeam;
        } else {
            this.actingTeam = this.match.homeTeam;
        }

        // The ball goes to the corner nearest its current position. The corners are 384 in from
        // each edge of the 9216 by 12288 area whose middle is 4608, 6144.
        if (ball.position.position.posX < 4608) {
            ball.target.position.posX = 384;
        } else {
            ball.target.position.posX = 8832;
        }

        if (ball.position.position.posY < 6144) {
            ball.target.position.posY = 384;
        } else {
            ball.target.position.posY = 11904;
        }

        int markerIndex;
        // For an away prevTeam, a corner at x 4608 or more starts the search at index 3 and a left
        // corner starts at 1. For a home prevTeam, a ball at x 4608 or less starts at 3, and
        // otherwise at 1.
        if ((!prevTeam.isAway || ball.target.position.posX >= 4608) && (prevTeam.isAway || ball.position.position.posX <= 4608)) {
            markerIndex = 3;
        } else {
            markerIndex = 1;
        }

        Player candidate;
        // The first active player at or after the start index becomes the marker. If none is
        // active, markerIndex keeps its start value, so no active player below matches it.
        for (int i = markerIndex; i < 11; ++i) {
            if ((candidate = prevTeam.players[i]).active) {
                markerIndex = i;
                break;
            }
        }

        for (int i = 1; i < 11; ++i) {
            Player player;
            if ((player = this.actingTeam.players[i]).active) {
                player.target.cell.column = this.homeSlots[i - 1].posX;
                player.target.cell.row = this.homeSlots[i - 1].posY;
                if (!this.actingTeam.isAway) {
                    player.target.cell.column = 15 - player.target.cell.column;
                    player.target.cell.row = 15 - player.target.cell.row;
                }

                player.target.position.posX = -1;
                player.target.position.posY = -1;
            }

            if ((player = prevTeam.players[i]).active) {
                // The marker stands 650 to the side of 4608 on the corner's side, at y 534 (away)
                // or 11754 (home). That is 150 in from the goal-line y of 384 or 11904.
                if (i == markerIndex) {
                    if (ball.target.position.posX < 4608) {
                        player.target.position.posX = 3958;
                    } else {
                        player.target.position.posX = 5258;
                    }

                    if (prevTeam.isAway) {
                        player.target.position.posY = 534;
                    } else {
                        player.target.position.posY = 11754;
                    }

                    Player.toCell(player.target.position.posX, player.target.position.posY, player.target.cell);
                } else {
                    player.target.cell.column = this.awaySlots[i - 1].posX;
                    player.target.cell.row = this.awaySlots[i - 1].posY;
                    if (!prevTeam.isAway) {
                        player.target.cell.column = 15 - player.target.cell.column;
                        player.target.cell.row = 15 - player.target.cell.row;
                    }

                    player.target.position.posX = -1;
                    player.target.position.posY = -1;
                }
            }
        }

        // targetPos lies 60 outside the corner in x. In y it lies 60 above or below the ball
        // target, with the side set by whether the acting team is away, not by the corner.
        this.actionCode = 3;
        if (this.actingTeam.isAway) {
            if (ball.target.position.posX < 4608) {
                this.direction = 1;
                this.targetPos.posX = ball.target.position.posX - 60;
                this.frame = 7;
            } else {
                this.direction = 3;
                this.targetPos.posX = ball.target.position.posX + 60;
                this.frame = 28;
            }

            this.targetPos.posY = ball.target.position.posY + 60;
        } else {
            if (ball.target.position.posX < 4608) {
                this.direction = 7;
                this.targetPos.posX = ball.target.position.posX - 60;
                this.frame = 193;
            } else {
                this.direction = 5;
                this.targetPos.posX = ball.target.position.posX + 60;
                this.frame = 112;
            }

            this.targetPos.posY = ball.target.position.posY - 60;
        }

        // The corner is counted only when the staging actually ran, because the bit 32 return
        // comes first.
        this.actingTeam.corners++;
    }

    /**
     * Reached from awardFoul for a foul near goal, and from nextPenalty for every shoot-out kick.
     * With bit 32 set it uses fixed row-10 cells and a fixed spot, and it skips the penalty count.
     */
    private void setupFreeKick(Ball ball, Team curTeam, Team prevTeam) {
        this.match.state = 12;
        this.phase = 1;
        this.timer = 60;
        // If curTeam is null, the acting team is the one opposite prevTeam. awardFoul may pass a
        // null fouledTeam.
        if (curTeam != null) {
            this.actingTeam = curTeam;
        } else if (prevTeam == this.match.homeTeam) {
            this.actingTeam = this.match.awayTeam;
        } else {
            this.actingTeam = this.match.homeTeam;
        }

        ball.target.position.posX = 4608;
        // The spot is at y 10804 for an away team and 1484 for a home one, which mirror each other
        // about 6144. During the bit 32 sequence it is always 1484.
        if ((this.match.flags & 32) == 0) {
            if (this.actingTeam.isAway) {
                ball.target.position.posY = 10804;
            } else {
                ball.target.position.posY = 1484;
            }
        } else {
            ball.target.position.posY = 1484;
        }

        // grid cells are computed with the ball temporarily at the centre spot
        int savedX = ball.position.position.posX;
        int savedY = ball.position.position.posY;
        ball.position.position.posX = 4608;
        ball.position.position.posY = 6144;
        Ball.computeCell(ball.position.position.posX, ball.position.position.posY, ball.position.cell);
        if ((this.match.flags & 32) == 0) {
            Position3 cell = new Position3();
            // One slot counter is shared by both teams and advances in index order, one team's
            // player then the other's. A player's place on the line therefore depends on how many
            // players before him were lined up. 3693 and 5523 are 915 either side of 4608.
            int slot = 3;

            for(int i = 1; i < 11; ++i) {
                Player player;
                if ((player = this.actingTeam.players[i]).active) {
                    // Attackers with a place below 7 keep formation cells. The others go to the
                    // fixed line at y 2034 or 10154.
                    if (player.place < 7) {
                        this.match.playerGridCell(player, cell);
                        player.target.cell.column = cell.posX;
                        player.target.cell.row = cell.posY;
                        player.target.position.posX = -1;
                        player.target.position.posY = -1;
                    } else {
                        // Starting at 3, an away attacker goes to 3693 - 600 = 3093 and the
                        // counter drops to 1. The next one goes to 3493, and the counter drops to
                        // -1 (the -2 case). The one after goes to 5523 + 200 = 5723.
                        if (slot == -4) {
                            slot = 2;
                        }

                        if (this.actingTeam.isAway) {
                            if (slot >= 0) {
                                player.target.position.posX = 3693 - slot * 200;
                            } else {
                                player.target.position.posX = 5523 - slot * 200;
                            }

                            player.target.position.posY = 10154;
                        } else {
                            if (slot >= 0) {
                                player.target.position.posX = 5523 + slot * 200;
                            } else {
                                player.target.position.posX = 3693 + slot * 200;
                            }

                            player.target.position.posY = 2034;
                        }

                        Player.toCell(player.target.position.posX, player.target.position.posY, player.target.cell);
                        // Each attacker placed moves the counter down by 2, and -2 becomes -1.
                        // Slots 0 and up fill outward from one side of the spot and negatives from
                        // the other.
                        slot = slot - 2;
                        if (slot == -2) {
                            slot = -1;
                        }
                    }
                }

                if ((player = prevTeam.players[i]).active) {
                    // The rule here is the opposite of the attackers': defenders with place 5 or
                    // more keep formation cells, and only lower ones are placed on the line.
                    if (player.place >= 5) {
                        this.match.playerGridCell(player, cell);
                        player.target.cell.column = cell.posX;
                        player.target.cell.row = cell.posY;
                        player.target.position.posX = -1;
                        player.target.position.posY = -1;
                    } else {
                        if (prevTeam.isAway) {
                            // Here slot must be above 0 to pick the first side, and after the step
                            // -1 becomes 0. These rules differ from the attackers', so the shared
                            // counter changes parity as it passes between the teams.
                            if (slot > 0) {
                                player.target.position.posX = 5523 + slot * 200;
                            } else {
                                player.target.position.posX = 3693 + slot * 200;
                            }

                            player.target.position.posY = 2034;
                        } else {
                            if (slot > 0) {
                                player.target.position.posX = 3693 - slot * 200;
                            } else {
                                player.target.position.posX = 5523 - slot * 200;
                            }

                            player.target.position.posY = 10154;
                        }

                        Player.toCell(player.target.position.posX, player.target.position.posY, player.target.cell);
                        slot = slot - 2;
                        if (slot == -1) {
                            slot = 0;
                        }
                    }
                }
            }
        } else {
            // Fixed cells on row 10 only. Lower places stand further from column 8: columns 5,
            // 6, 7 for the acting team and 11, 10, 9 for the other.
            for(int i = 1; i < 11; ++i) {
                Player player;
                if ((player = this.actingTeam.players[i]).active) {
                    if (player.place < 4) {
                        player.target.cell.column = 5;
                    } else if (player.place < 8) {
                        player.target.cell.column = 6;
                    } else {
                        player.target.cell.column = 7;
                    }

                    player.target.cell.row = 10;
                    player.target.position.posX = -1;
                    player.target.position.posY = -1;
                }

                if ((player = prevTeam.players[i]).active) {
                    if (player.place < 4) {
                        player.target.cell.column = 11;
                    } else if (player.place < 8) {
                        player.target.cell.column = 10;
                    } else {
                        player.target.cell.column = 9;
                    }

                    player.target.cell.row = 10;
                    player.target.position.posX = -1;
                    player.target.position.posY = -1;
                }
            }
        }

        // The ball's own position and cell go back to what they were before the centre was used.
        ball.position.position.posX = savedX;
        ball.position.position.posY = savedY;
        Ball.computeCell(ball.position.position.posX, ball.position.position.posY, ball.position.cell);
        this.actionCode = 3;
        this.targetPos.posX = ball.target.position.posX;
        // Outside the bit 32 sequence, the side of approach follows the acting team. During the
        // shoot-out it is always direction 2, 90 beyond the spot, frame 14.
        if ((this.match.flags & 32) == 0) {
            if (this.actingTeam.isAway) {
                this.direction = 6;
                this.targetPos.posY = ball.target.position.posY - 90;
                this.frame = 224;
            } else {
                this.direction = 2;
                this.targetPos.posY = ball.target.position.posY + 90;
                this.frame = 14;
            }

            // A penalty is counted only outside the bit 32 sequence.
            this.actingTeam.penalties++;
        } else {
            this.direction = 2;
            this.targetPos.posY = ball.target.position.posY + 90;
            this.frame = 14;
        }

    }

    public final void awardFoul(Ball ball, Team fouledTeam, Team foulingTeam, Player fouler, int foulX, int foulY) {
        // Scratch vector for distanceSquared, reused for every player below.
        Position3 delta = new Position3();
        // A null fouler or the fouling team's keeper never gets a warning or a send-off, and goes
        // straight to the restart below.
        if (fouler != null && fouler != foulingTeam.keeper.player) {
            // Below 10 foul points, passing the referee's warningLimit sets them to 10 and gives
            // state 13, a warning. From 10 up, passing 10 + sendOffMargin gives state 14, a
            // send-off. Any other value falls through to the normal restart below.
            if (fouler.foulPoints < 10) {
                // With warningLimit 6, foulPoints 7 becomes 10 and gives a warning. With
                // warningLimit 8, the same 7 falls through to a plain restart.
                if (fouler.foulPoints > this.match.referee.warningLimit) {
                    fouler.foulPoints = 10;
                    this.match.state = 13;
                    this.phase = 5;
                    this.timer = 0;
                    this.actingTeam = foulingTeam;
                    this.targetPos.posX = foulX;
                    this.targetPos.posY = foulY;
                    this.targetPlayer = fouler;
                    // The referee starts at x 4608 and targets the fouler's x.
                    this.match.referee.figure.pos.position.posX = 4608;
                    this.match.referee.figure.target.position.posX = fouler.pos.position.posX;
                    // The referee runs from x 4608 toward the fouler. He starts 150 outside the
                    // visible rows and ends 300 from the fouler, on the side facing the
                    // ball's half.
                    if (fouler.pos.position.posY < 6144) {
                        this.match.referee.figure.pos.position.posY = 150 + (this.match.camera.window.y + this.match.camera.window.height) * this.match.cellSize;
                        this.match.referee.figure.target.position.posY = fouler.pos.position.posY + 300;
                    } else {
                        this.match.referee.figure.pos.position.posY = -150 + this.match.camera.window.y * this.match.cellSize;
                        this.match.referee.figure.target.position.posY = fouler.pos.position.posY - 300;
                    }

                    // The referee's target cell is set to -1, -1, so he moves by his explicit
                    // position.
                    this.match.referee.figure.target.cell.column = -1;
                    this.match.referee.figure.target.cell.row = -1;
                    // The return skips the restart setup, so the ball and the players keep their
                    // targets.
                    ++foulingTeam.warnings;
                    this.addEvent(foulingTeam, fouler.number, 4);
                    return;
                }
            } else if (fouler.foulPoints > 10 + this.match.referee.sendOffMargin) {
                this.match.state = 14;
                this.phase = 5;
                this.timer = 0;
                this.actingTeam = foulingTeam;
                this.targetPos.posX = foulX;
                this.targetPos.posY = foulY;
                this.targetPlayer = fouler;
                this.match.referee.figure.pos.position.posX = 4608;
                this.match.referee.figure.target.position.posX = fouler.pos.position.posX;
                if (fouler.pos.position.posY < 6144) {
                    this.match.referee.figure.pos.position.posY = 150 + (this.match.camera.window.y + this.match.camera.window.height) * this.match.cellSize;
                    this.match.referee.figure.target.position.posY = fouler.pos.position.posY + 300;
                } else {
                    this.match.referee.figure.pos.position.posY = -150 + this.match.camera.window.y * this.match.cellSize;
                    this.match.referee.figure.target.position.posY = fouler.pos.position.posY - 300;
                }

                this.match.referee.figure.target.cell.column = -1;
                this.match.referee.figure.target.cell.row = -1;
                // When foulingTeam's control mode is 1, the active outfield player with the highest
                // place takes the fouler's place. On a tie the lower index is kept.
                if (foulingTeam.controlMode == 1) {
                    Player highest = null;

                    for(int i = 1; i < 11; ++i) {
                        Player player;
                        if ((player = foulingTeam.players[i]).active) {
                            if (highest == null) {
                                highest = player;
                            } else if (player.place > highest.place) {
                                highest = player;
                            }
                        }
                    }

                    // The promoted player takes the fouler's place only when that place is lower.
                    // Places 3 for the fouler and 9 for the top player leave the top player at 3.
                    if (highest != null && fouler.place < highest.place) {
                        highest.place = fouler.place;
                    }
                }

                // When the fouler is in foulingTeam, this holds his shirt number and not his array
                // index. The number is compared against event numbers below.
                int playerIndex = -1;

                for(int i = 0; i < 11; ++i) {
                    if (fouler == foulingTeam.players[i]) {
                        playerIndex = fouler.number;
                        break;
                    }
                }

                // drop an earlier type 4 event of this player, if any
                int eventIndex;
                // Finds the first event whose number equals the fouler's shirt number, as addEvent
                // stores it, and whose type is 4. Only that first match gives back its warning.
                // If the fouler is not in foulingTeam, playerIndex stays -1.
                for(eventIndex = 0; eventIndex < foulingTeam.eventCount; ++eventIndex) {
                    PlayerStats event;
                    if ((event = foulingTeam.events[eventIndex]).number == playerIndex && event.type == 4) {
                        --foulingTeam.warnings;
                        break;
                    }
                }

                // Shifts the later events down one place and shortens the count. For events [a, b,
                // c] with b matched, this leaves [a, c, c] with eventCount 2. The last array entry
                // is stale but lies past the count.
                if (eventIndex < foulingTeam.eventCount) {
                    int next = eventIndex + 1;

                    for(int from = next; from < foulingTeam.eventCount; ++from) {
                        foulingTeam.events[eventIndex].type = foulingTeam.events[from].type;
                        foulingTeam.events[eventIndex].number = foulingTeam.events[from].number;
                        foulingTeam.events[eventIndex].minute = foulingTeam.events[from].minute;
                        ++eventIndex;
                    }

                    --foulingTeam.eventCount;
                }

                // The removed warning is balanced by the decrement above. The send-off is counted
                // and appended as a type 5 event after the list has been compacted.
                ++foulingTeam.sendOffs;
                this.addEvent(foulingTeam, fouler.number, 5);
                return;
            }
        }

        // A plain foul sets state 9 and timer 60. setupFreeKick overwrites both if it is chosen
        // below.
        this.match.state = 9;
        this.phase = 1;
        this.timer = 60;
        if (fouledTeam != null) {
            this.actingTeam = fouledTeam;
        } else if (foulingTeam == this.match.homeTeam) {
            this.actingTeam = this.match.awayTeam;
        } else {
            this.actingTeam = this.match.homeTeam;
        }

        // A foul within 2000 of x 4608, and beyond y 10254 when the acting team is away or below
        // 2034 when it is home, becomes a setupFreeKick call. The free-kick count is then not
        // increased here.
        if (foulX > 2608 && foulX < 6608 && (this.actingTeam.isAway && foulY > 10254 || !this.actingTeam.isAway && foulY < 2034)) {
            this.setupFreeKick(ball, fouledTeam, foulingTeam);
        } else {
            ball.target.position.posX = foulX;
            ball.target.position.posY = foulY;
            int savedX = ball.position.position.posX;
            int savedY = ball.position.position.posY;
            ball.position.position.posX = ball.target.position.posX;
            ball.position.position.posY = ball.target.position.posY;
            Ball.computeCell(ball.position.position.posX, ball.position.position.posY, ball.position.cell);
            Position3 cell = new Position3();

            for(int i = 1; i < 11; ++i) {
                Player player;
                if ((player = this.actingTeam.players[i]).active) {
                    this.match.playerGridCell(player, cell);
                    player.target.cell.column = cell.posX;
                    player.target.cell.row = cell.posY;
                    // Players get the cell centre, as in setupRestart. This lower formula equals
                    // the upper one for every column and row.
                    player.target.position.posX = 384 + player.target.cell.column * 528 + 264;
                    player.target.position.posY = 384 + player.target.cell.row * 720 + 360;
                    int distance = MatchCanvas.distanceSquared(ball.target.position, player.target.position, delta, true);
                    // 837225 is 915 squared, so any player whose target is within 915 of the spot
                    // moves 915 from it in y only. His x is kept.
                    if (distance < 837225) {
                        if (player.team.isAway) {
                            player.target.position.posY = ball.target.position.posY + 915;
                        } else {
                            player.target.position.posY = ball.target.position.posY - 915;
                        }
                    }

                    Player.toCell(player.target.position.posX, player.target.position.posY, player.target.cell);
                }

                if ((player = foulingTeam.players[i]).active) {
                    this.match.playerGridCell(player, cell);
                    player.target.cell.column = cell.posX;
                    player.target.cell.row = cell.posY;
                    player.target.position.posX = 384 + player.target.cell.column * 528 + 264;
                    player.target.position.posY = 384 + player.target.cell.row * 720 + 360;
                    int distance = MatchCanvas.distanceSquared(ball.target.position, player.target.position, delta, true);
                    // The fouling team steps away from the spot in y. Near one goal line it steps
                    // toward the pitch (+915 at or below y 2034 for away, -915 at 10254 or more
                    // for home), and otherwise the other way.
                    if (distance < 837225) {
                        if (player.team.isAway) {
                            if (ball.target.position.posY <= 2034) {
                                player.target.position.posY = ball.target.position.posY + 915;
                            } else {
                                player.target.position.posY = ball.target.position.posY - 915;
                            }
                        } else if (ball.target.position.posY < 10254) {
                            player.target.position.posY = ball.target.position.posY + 915;
                        } else {
                            player.target.position.posY = ball.target.position.posY - 915;
                        }
                    }

                    // The cell is taken from the final position, so it also covers any 915 shift.
                    Player.toCell(player.target.position.posX, player.target.position.posY, player.target.cell);
                }
            }

            // place the defending wall depending on where the kick is taken
            int spotX = ball.target.position.posX;
            int spotY = ball.target.position.posY;
            Team defending = foulingTeam;
            // Each pair is an x and y offset from the spot. The x offset is applied toward 4608,
            // and the sign of the y offset depends on the spot's half.
            int[] singleWall = new int[]{915, 25};
            int[][] doubleWall = new int[][]{{915, 25}, {915, -25}};
            int[][] angledWall = new int[][]{{900, 600}, {750, 700}, {600, 800}};
            int[][] lineWall = new int[][]{{350, 915}, {125, 915}, {-125, 915}, {-350, 915}};
            int wallType = 0;
            // For an away defending team, the zones step down the pitch from y 1484 through 2034,
            // 2859 and 3684, 825 apart, inside x 608 to 8608. The central band 2608 to 6608 gets a
            // straight line of 4 or 2 players, and the sides get an angled 3.
            if (defending.isAway) {
                if (spotY < 1484) {
                    wallType = 1;
                } else if (spotY < 934) {
                    wallType = 2;
                } else if (spotX > 608 && spotX < 8608) {
                    if (spotY < 2034) {
                        wallType = 6;
                    } else if (spotY < 2859) {
                        if (spotX > 2608 && spotX < 6608) {
                            wallType = 4;
                        } else {
                            wallType = 3;
                        }
                    } else if (spotY < 3684 && spotX > 2608 && spotX < 6608) {
                        wallType = 5;
                    }
                }
            } else if (spotY > 10804) {
                wallType = 1;
            } else if (spotY > 11354) {
                wallType = 2;
            } else if (spotX > 608 && spotX < 8608) {
                if (spotY > 10254) {
                    wallType = 6;
                } else if (spotY > 9429) {
                    if (spotX > 2608 && spotX < 6608) {
                        wallType = 4;
                    } else {
                        wallType = 3;
                    }
                } else if (spotY > 8604 && spotX > 2608 && spotX < 6608) {
                    wallType = 5;
                }
            }

            if (wallType != 0) {
                int wallSize;
                // Types 1 to 4 put that many players in the wall, and types 5 and 6 put 2.
                if (wallType != 5 && wallType != 6) {
                    wallSize = wallType;
                } else {
                    wallSize = 2;
                }

                int placed = 0;
                // The wall is filled from index 10 down to 1, so the highest indices go first and
                // the keeper at index 0 never joins. If fewer than wallSize players are active,
                // the loop ends when the index reaches 0.
                int i = 10;

                while(true) {
                    if (i <= 0) {
                        break;
                    }

                    Player player;
                    if ((player = defending.players[i]).active) {
                        switch (wallType) {
                            case 1:
                                // Spot (1000, 1200) puts the single player at x 1915, y 1225.
                                if (spotX < 4608) {
                                    player.target.position.posX = spotX + singleWall[0];
                                } else {
                                    player.target.position.posX = spotX - singleWall[0];
                                }

                                if (spotY < 6144) {
                                    player.target.position.posY = spotY + singleWall[1];
                                } else {
                                    player.target.position.posY = spotY - singleWall[1];
                                }
                                break;
                            case 2:
                                if (spotX < 4608) {
                                    player.target.position.posX = spotX + doubleWall[placed][0];
                                } else {
                                    player.target.position.posX = spotX - doubleWall[placed][0];
                                }

                                if (spotY < 6144) {
                                    player.target.position.posY = spotY + doubleWall[placed][1];
                                } else {
                                    player.target.position.posY = spotY - doubleWall[placed][1];
                                }
                                break;
                            case 3:
                                // Spot (7000, 2500) puts three players at (6100, 1900), (6250,
                                // 1800) and (6400, 1700).
                                if (spotX < 4608) {
                                    player.target.position.posX = spotX + angledWall[placed][0];
                                } else {
                                    player.target.position.posX = spotX - angledWall[placed][0];
                                }

                                if (spotY < 6144) {
                                    player.target.position.posY = spotY - angledWall[placed][1];
                                } else {
                                    player.target.position.posY = spotY + angledWall[placed][1];
                                }
                                break;
                            case 4:
                                // The line shifts a tenth of the spot's distance from 4608 back
                                // toward the middle, with Java division truncating toward zero.
                                // Spot (5608, 2400) gives x 5858, 5633, 5383 and 5158, all at y
                                // 1485.
                                player.target.position.posX = spotX + lineWall[placed][0] - (spotX - 4608) / 10;
                                if (spotY < 6144) {
                                    player.target.position.posY = spotY - lineWall[placed][1];
                                } else {
                                    player.target.position.posY = spotY + lineWall[placed][1];
                                }
                                break;
                            case 5:
                                // Only the two inner rows of lineWall, ±125, are used, so a type 5
                                // wall is the middle pair of a type 4 line.
                                player.target.position.posX = spotX + lineWall[placed + 1][0] - (spotX - 4608) / 10;
                                if (spotY < 6144) {
                                    player.target.position.posY = spotY - lineWall[placed + 1][1];
                                } else {
                                    player.target.position.posY = spotY + lineWall[placed + 1][1];
                                }
                                break;
                            case 6:
                                int row;
                                // A spot left of 4608 uses angledWall rows 1 and 2, and a spot on
                                // the right uses rows 0 and 1.
                                if (spotX < 4608) {
                                    row = placed + 1;
                                } else {
                                    row = placed;
                                }

                                if (spotX < 4608) {
                                    player.target.position.posX = spotX + angledWall[row][0];
                                } else {
                                    player.target.position.posX = spotX - angledWall[row][0];
                                }

                                if (spotY < 6144) {
                                    player.target.position.posY = spotY - angledWall[row][1];
                                } else {
                                    player.target.position.posY = spotY + angledWall[row][1];
                                }
                                break;
                            default:
                                break;
                        }

                        Player.toCell(player.target.position.posX, player.target.position.posY, player.target.cell);
                        // Only active players count toward wallSize. Inactive indices are skipped
                        // without using a wall offset.
                        ++placed;
                        if (placed == wallSize) {
                            break;
                        }
                    }

                    --i;
                }
            }

            // The ball's real position and cell are put back. The foul spot stays only as the
            // target.
            ball.position.position.posX = savedX;
            ball.position.position.posY = savedY;
            Ball.computeCell(ball.position.position.posX, ball.position.position.posY, ball.position.cell);
            this.actionCode = 8;
            this.targetPos.posX = ball.target.position.posX;
            if (this.actingTeam.isAway) {
                this.direction = 6;
                this.targetPos.posY = ball.target.position.posY - 90;
                this.frame = 255;
            } else {
                this.direction = 2;
                this.targetPos.posY = ball.target.position.posY + 90;
                this.frame = 255;
            }

            // Counted only when the foul was not passed on to setupFreeKick.
            ++this.actingTeam.freeKicks;
        }
    }

    /**
     * A non-null curTeam opens the shoot-out with that team kicking. A null curTeam scores the
     * previous kick and then passes the turn to the other team, or ends play through
     * setupFullTime.
     */
    public final void nextPenalty(Ball ball, Team curTeam) {
        if (curTeam == null) {
            // With bit 2 of flags set, the previous taker scored: a goal, with a type 3 event for
            // him.
            if ((this.match.flags & 2) != 0) {
                ++this.shootout.kickingTeam.goals;
                this.addEvent(this.shootout.kickingTeam, this.shootout.taker.number, 3);
            }

            // roundsLeft counts down, never below 0, only when the turn passes back from the
            // opening team. Play stops once the goal difference exceeds roundsLeft.
            if (this.shootout.kickingTeam != this.shootout.firstTeam) {
                if (this.shootout.roundsLeft > 0) {
                    --this.shootout.roundsLeft;
                }

                // With roundsLeft 2 and a score of 3 to 0, the difference 3 exceeds 2 and the
                // shoot-out ends.
                if (Math.abs(this.match.homeTeam.goals - this.match.awayTeam.goals) > this.shootout.roundsLeft) {
                    this.setupFullTime();
                    return;
                }
            } else if (this.shootout.roundsLeft > 0 && Math.abs(this.match.homeTeam.goals - this.match.awayTeam.goals) > this.shootout.roundsLeft) {
                this.setupFullTime();
                return;
            }
        } else {
            // Screen mode 0 is set only when the shoot-out starts.
            this.match.screenMode = 0;
        }

        this.match.state = 17;
        this.phase = 1;
        this.timer = 0;
        // The countdown starts at 20 for every kick.
        this.shootout.countdown = 20;
        Team nextTeam;
        // A non-null curTeam starts the shoot-out. It sets minute 105, sets bit 32 of flags, makes
        // curTeam both first team and first taker, and resets kickNumber to 0 and roundsLeft to 5.
        if (curTeam != null) {
            this.match.minute = 105;
            this.match.matchTicks = this.match.minute * this.match.ticksPerMinute * 20 / 10;
            this.match.flags |= 32;
            this.actingTeam = curTeam;
            nextTeam = this.actingTeam;
            this.shootout.firstTeam = this.actingTeam;
            this.shootout.kickNumber = 0;
            this.shootout.roundsLeft = 5;
            // The referee is placed at 3708, 1484 and told to stay there. That is 900 left of
            // 4608, on the y used as the shoot-out spot.
            this.match.referee.figure.motion.vector.posZ = 0;
            this.match.referee.figure.pos.position.posX = 3708;
            this.match.referee.figure.target.position.posX = this.match.referee.figure.pos.position.posX;
            this.match.referee.figure.pos.position.posY = 1484;
            this.match.referee.figure.target.position.posY = this.match.referee.figure.pos.position.posY;
        } else {
            // On each later turn both teams are marked away. setupFreeKick's bit 32 branch ignores
            // this for the spot.
            this.match.homeTeam.isAway = true;
            this.match.awayTeam.isAway = true;
            if (this.shootout.kickingTeam == this.match.homeTeam) {
                nextTeam = this.match.awayTeam;
            } else {
                nextTeam = this.match.homeTeam;
            }
        }

        this.shootout.kickingTeam = nextTeam;
        // kickNumber rises once per kick, whichever team kicks. The first team takes its 1st
        // active player from the back, the other team its 2nd, the first team its 3rd, and so on.
        this.shootout.kickNumber++;
        Player taker = null;

        // pick the next active player, counting from the back of the squad
        while(taker == null) {
            int count = 0;

            // Counts active players from index 10 downward and picks the one whose count equals
            // kickNumber. With 8 active players and kickNumber 9, nothing matches, kickNumber
            // resets to 1, and the highest-index active player is taken.
            for(int i = 10; i >= 0; --i) {
                if (this.shootout.kickingTeam.players[i].active) {
                    ++count;
                    if (count == this.shootout.kickNumber) {
                        taker = this.shootout.kickingTeam.players[i];
                        break;
                    }
                }
            }

            if (taker == null) {
                this.shootout.kickNumber = 1;
            }
        }

        this.shootout.taker = taker;
        // The other team is passed as prevTeam. Bit 32 is set by now, so setupFreeKick stages the
        // fixed shoot-out layout.
        if (this.shootout.kickingTeam == this.match.homeTeam) {
            this.setupFreeKick(ball, this.shootout.kickingTeam, this.match.awayTeam);
        } else {
            this.setupFreeKick(ball, this.shootout.kickingTeam, this.match.homeTeam);
        }

    }

    /**
     * The team to act is the away team when the home team's control mode is 1, and the home team
     * otherwise.
     */
    public final void setupFullTime() {
        // Reached from nextPenalty once the shoot-out is decided. It sets state 11 and screen mode
        // 1 and starts the timer at 60.
        this.match.state = 11;
        this.match.screenMode = 1;
        this.phase = 1;
        if (this.match.homeTeam.controlMode == 1) {
            this.actingTeam = this.match.awayTeam;
        } else {
            this.actingTeam = this.match.homeTeam;
        }

        this.timer = 60;
    }
}
