/*
 * Runs the ball one tick at a time. `update` picks one of three cases: a player holds the ball and
 * it is placed just ahead of that player; the ball is at rest and its flight state is cleared; or
 * it flies under the vertical `bounce` divisor, spin offsets and ground damping. After that,
 * `update` records where the ball left past an end line in `lockX`/`lockY`/`lockZ`, counts shots,
 * clamps the ball to the pitch, keeps it inside the net and refreshes its grid cell. `applyKick`
 * changes the velocity after contact with a surface and recomputes the heading. `reset` must run
 * before `draw`, since `ballImage` is only assigned there.
 */
package com.gartalin.esoccer.match;

import app.ui.ImageRegion;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball {
    /**
     * Match this ball belongs to; it supplies the sprite loader, the camera, the cell size, the
     * game state and flags, and the sounds.
     */
    private MatchCanvas game;

    /**
     * Sprite strip of four equal-width frames side by side. `draw` uses the first three for the
     * rolling animation and the fourth as the extra image it draws while nobody holds the ball.
     */
    private Image ballImage;

    //data members
    public Body position = new Body();
    /**
     * `reset` sets this to -1 in both position and cell.
     */
    public Body target = new Body();
    /**
     * Player holding the ball; while it is non-null, `update` positions the ball from this player
     * and skips free flight.
     */
    public Player owner;
    public Player lastTouch;
    /**
     * Must be null for an end-line crossing to count as a shot.
     */
    public Player tackler;

    public Player previousTouch;
    /**
     * Animation frame, cycled 0, 1, 2 by `update` while the ball moves; frame 3 is never chosen
     * here.
     */
    public int frame;
    public int frameTick;

    /**
     * Position at the start of the current `update`, used to interpolate the end-line crossing
     * point.
     */
    public int prevX;
    public int prevY;
    public int prevZ;
    /**
     * Point where the ball crossed an end line, or -1 in all three when none is recorded. While
     * these are set, no further crossing is recorded and the net walls apply.
     */
    public int lockX;
    public int lockY;
    public int lockZ;
    /**
     * Velocity per tick in x, y and z, plus the heading index. The three velocity parts being all
     * zero is what `update` treats as "at rest".
     */
    public Motion motion = new Motion();
    /**
     * Flight parameters: `bounce` divides z velocity into height change, `damping` and `friction`
     * slow the ball on the ground, `offsetX`/`offsetY` hold the curl, and `recoverTimer` with
     * `hitLevel` controls lift after a kick.
     */
    public PlayerMotion params = new PlayerMotion();

    //methods
    public Ball(MatchCanvas g) {
        this.owner = null;
        this.previousTouch = null;
        this.frame = 0;
        this.frameTick = 0;
        this.prevX = 0;
        this.prevY = 0;
        this.prevZ = 0;
        this.lockX = 0;
        this.lockY = 0;
        this.lockZ = 0;

        this.game = g;
    }

    /**
     * Reloads the sprite from the numbered resource folder and puts the ball at 4608, 6144 on the
     * ground, with no owner, no motion and default flight parameters.
     */
    public final void reset(int folderId) {
        // Builds "/" followed by the decimal folder id; for example, id 3 gives "/3".
        String folder = new StringBuffer().append("/").append(new Integer(folderId).toString()).toString();
        this.ballImage = this.game.squadScreen.loadImage(new StringBuffer().append(folder).append("/gfx-sprites-ball.png").toString());

        this.position.position.posX = 4608;
        this.position.position.posY = 6144;
        this.position.position.posZ = 0;
        this.target.position.posX = -1;
        this.target.position.posY = -1;
        this.target.cell.column = -1;
        this.target.cell.row = -1;
        this.lastTouch = null;
        this.tackler = null;
        this.owner = null;
        this.previousTouch = null;
        this.motion.vector.posX = 0;
        this.motion.vector.posY = 0;
        this.motion.vector.posZ = 0;
        this.motion.heading = -1;
        this.motion.speedLevel = 0;

        // -1 means no recorded direction, which blocks the curl and lift block in `update`.
        this.params.lastDirection = -1;
        this.params.recoverTimer = 0;
        this.params.offsetX = 0;
        this.params.offsetY = 0;
        // `bounce` starts at 1, so the first free-flight tick adds the full z velocity to the
        // height.
        this.params.bounce = 1;
        this.params.damping = 3;
        this.params.bounceCount = 0;
        this.params.bounceStep = this.params.bounceCount;
        this.params.hitLevel = 0;
        this.params.friction = 2;
        this.params.scale = 32;
        this.params.pauseTimer = 0;
        this.params.pauseReset = 0;
    }

    /**
     * Advances the ball one tick. `shiftX` and `shiftY` are only added to the position when the
     * ball is in free flight and `|bounce|` exceeds half the z velocity.
     */
    public final void update(Team home, Team away, int shiftX, int shiftY) {
        // Saved before any movement so the end-line interpolation below has the segment's start
        // point.
        this.prevX = this.position.position.posX;
        this.prevY = this.position.position.posY;
        this.prevZ = this.position.position.posZ;
        if (this.owner != null) {
            // Takes the owner's heading and places the ball `params.scale` (32) units along its
            // unit direction. With scale 32, a direction vector of (1, 0) puts the ball 32 units
            // to the right of the owner.
            this.motion.heading = this.owner.motion.heading;
            MatchCanvas.directionVector(this.motion.heading, this.motion.vector);

            int vx = this.motion.vector.posX;
            int vy = this.motion.vector.posY;
            this.position.position.posX = this.owner.pos.position.posX + vx * this.params.scale;
            this.position.position.posY = this.owner.pos.position.posY + vy * this.params.scale;
            this.position.position.posZ = 0;
            // The owner's velocity is copied so the animation check below keeps rolling the ball.
            // That copied velocity is also what free flight starts from once `owner` becomes null.
            this.motion.vector.posX = this.owner.motion.vector.posX;
            this.motion.vector.posY = this.owner.motion.vector.posY;
            this.motion.vector.posZ = 0;
        } else if (this.motion.vector.posX == 0 && this.motion.vector.posY == 0 && this.motion.vector.posZ == 0) {
            this.owner = null;
            this.position.position.posZ = 0;
            this.motion.heading = -1;
            this.params.bounce = 1;
            this.params.offsetX = 0;
            this.params.offsetY = 0;
            this.params.recoverTimer = 0;
            this.lockX = -1;
            this.lockY = -1;
            this.lockZ = -1;
        } else {
            // Curl and lift run only while the game state is at most 2 and flag bits 0x2 and 0x4
            // are clear. The timer counts down once per such tick.
            if (this.game.state <= 2 && (this.game.flags & 6) == 0 && this.params.recoverTimer > 0) {
                --this.params.recoverTimer;
                // Curl and lift apply only on ticks where the timer is 1 to 3. They also need a
                // last toucher and a recorded lastDirection.
                if (this.params.recoverTimer != 0 && this.params.recoverTimer < 4 && this.lastTouch != null && this.params.lastDirection != -1) {
                    // Difference between the current heading and the recorded direction, from -7
                    // to 7 for headings 0 to 7.
                    int turn = this.motion.heading - this.params.lastDirection;

                    // `hitLevel` only rises here (1 or 2), so each strength of lift applies at
                    // most once before `hitLevel` is set lower again.
                    if (this.params.hitLevel < 2) {
                        if (Math.abs(turn) != 2 && Math.abs(turn) != 6) {
                            // A turn of 3 to 5 steps gives the strong lift: horizontal speed drops
                            // by a tenth and 200 is added to z velocity. A turn of 2 or 6 steps
                            // gives the weaker lift below, with an eighth taken off and 100 added.
                            if (Math.abs(turn) >= 3 && Math.abs(turn) <= 5) {
                                this.motion.vector.posX -= this.motion.vector.posX / 10;
                                this.motion.vector.posY -= this.motion.vector.posY / 10;
                                this.motion.vector.posZ += 200;
                                // Lifts the ball to at least the new z velocity, then adds one
                                // normal height step.
                                if (this.position.position.posZ < this.motion.vector.posZ) {
                                    this.position.position.posZ = this.motion.vector.posZ;
                                }

                                if (this.params.bounce != 0) {
                                    this.position.position.posZ += this.motion.vector.posZ / this.params.bounce;
                                }

                                // Lower damping makes the ground slowdown stronger (a half instead
                                // of a third). `bounceCount` adds extra bounces.
                                this.params.damping = 2;
                                this.params.bounceCount += 3;
                                this.params.hitLevel = 2;
                            }
                        } else if (this.params.hitLevel < 1) {
                            this.motion.vector.posX -= this.motion.vector.posX / 8;
                            this.motion.vector.posY -= this.motion.vector.posY / 8;
                            this.motion.vector.posZ += 100;
                            if (this.position.position.posZ < this.motion.vector.posZ) {
                                this.position.position.posZ = this.motion.vector.posZ;
                            }

                            if (this.params.bounce != 0) {
                                this.position.position.posZ += this.motion.vector.posZ / this.params.bounce;
                            }

                            this.params.damping = 2;
                            this.params.bounceCount += 3;
                            this.params.hitLevel = 1;
                        }
                    }

                    // Turns of -3 to -1 or 5 to 7 curl the ball one way. Turns of 1 to 3 or -7 to
                    // -5 use the mirrored table below. Turns of 0 and ±4 add no curl. Each tick
                    // adds 10 and 15 units to the offsets in the directions the table gives for
                    // the heading.
                    if (turn <= -1 && turn >= -3 || turn <= 7 && turn >= 5) {
                        switch (this.motion.heading) {
                            case 0:
                                this.params.offsetX -= 10;
                                this.params.offsetY -= 15;
                                break;
                            case 1:
                                this.params.offsetX -= 15;
                                this.params.offsetY -= 10;
                                break;
                            case 2:
                                this.params.offsetX -= 15;
                                this.params.offsetY += 10;
                                break;
                            case 3:
                                this.params.offsetX -= 10;
                                this.params.offsetY += 15;
                                break;
                            case 4:
                                this.params.offsetX += 10;
                                this.params.offsetY += 15;
                                break;
                            case 5:
                                this.params.offsetX += 15;
                                this.params.offsetY += 10;
                                break;
                            case 6:
                                this.params.offsetX += 15;
                                this.params.offsetY -= 10;
                                break;
                            case 7:
                                this.params.offsetX += 10;
                                this.params.offsetY -= 15;
                                break;
                            default:
                                break;
                        }
                    } else if (turn <= 3 && turn >= 1 || turn <= -5 && turn >= -7) {
                        switch (this.motion.heading) {
                            case 0:
                                this.params.offsetX -= 10;
                                this.params.offsetY += 15;
                                break;
                            case 1:
                                this.params.offsetX += 10;
                                this.params.offsetY += 15;
                                break;
                            case 2:
                                this.params.offsetX += 15;
                                this.params.offsetY += 10;
                                break;
                            case 3:
                                this.params.offsetX += 15;
                                this.params.offsetY -= 10;
                                break;
                            case 4:
                                this.params.offsetX += 10;
                                this.params.offsetY -= 15;
                                break;
                            case 5:
                                this.params.offsetX -= 10;
                                this.params.offsetY -= 15;
                                break;
                            case 6:
                                this.params.offsetX -= 15;
                                this.params.offsetY -= 10;
                                break;
                            case 7:
                                this.params.offsetX -= 15;
                                this.params.offsetY += 10;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // The curl offsets are added to the movement every tick. The external shift joins only
            // when `|bounce|` is above half the z velocity; for example, with bounce 1 and z
            // velocity 200, 1 <= 100, so no shift is added.
            if (Math.abs(this.params.bounce) <= this.motion.vector.posZ >> 1) {
                this.position.position.posX += this.motion.vector.posX + this.params.offsetX;
                this.position.position.posY += this.motion.vector.posY + this.params.offsetY;
            } else {
                this.position.position.posX += this.motion.vector.posX + this.params.offsetX + shiftX;
                this.position.position.posY += this.motion.vector.posY + this.params.offsetY + shiftY;
            }

            // Height changes by z velocity divided by `bounce`. A positive divisor raises the
            // ball, a negative one lowers it, and zero forces it to the ground.
            if (this.params.bounce != 0) {
                this.position.position.posZ += this.motion.vector.posZ / this.params.bounce;
            } else {
                this.position.position.posZ = 0;
            }

            // `pauseTimer` delays the `bounce` change; with `pauseReset` 0 it changes every tick.
            if (this.params.pauseTimer > 0) {
                --this.params.pauseTimer;
            } else {
                this.params.pauseTimer = this.params.pauseReset;
                // A positive divisor doubles, so each rise step is half the last. A negative
                // divisor halves toward zero, so each fall step is double the last.
                if (this.params.bounce > 0) {
                    this.params.bounce <<= 1;
                } else {
                    this.params.bounce /= 2;
                }

                // At the apex the divisor is clamped to the z velocity. Extra bounces from
                // `bounceCount` run first; after that `bounceStep` is halved and the divisor is
                // negated to start the fall. Worked example with z velocity 200: the height rises
                // by 200, 100, 50, 25 and so on; when bounce reaches 256 it becomes -200, and the
                // ball falls by 1, 2, 4 and so on until the height reaches zero.
                if (this.params.bounce > this.motion.vector.posZ) {
                    this.params.bounce = this.motion.vector.posZ;
                    if (this.params.bounceCount > 0) {
                        --this.params.bounceCount;
                    } else {
                        this.params.bounceStep >>= 1;
                        this.params.bounceCount = this.params.bounceStep;
                        this.params.bounce = -this.params.bounce;
                    }
                }
            }

            // Ground contact: horizontal speed and curl lose 1/damping, and z velocity is made
            // positive and loses 1/friction, so each rebound is lower. Any part smaller than its
            // divisor is zeroed, which lets the ball come to rest.
            if (this.position.position.posZ <= 0) {
                if (Math.abs(this.motion.vector.posX) >= this.params.damping) {
                    this.motion.vector.posX -= this.motion.vector.posX / this.params.damping;
                } else {
                    this.motion.vector.posX = 0;
                }

                if (Math.abs(this.motion.vector.posY) >= this.params.damping) {
                    this.motion.vector.posY -= this.motion.vector.posY / this.params.damping;
                } else {
                    this.motion.vector.posY = 0;
                }

                // z velocity is made positive here so the next flight starts upward again.
                this.motion.vector.posZ = Math.abs(this.motion.vector.posZ);
                if (this.motion.vector.posZ >= this.params.friction) {
                    this.motion.vector.posZ -= this.motion.vector.posZ / this.params.friction;
                } else {
                    this.motion.vector.posZ = 0;
                }

                this.params.bounce = 1;
                this.position.position.posZ = 0;
                if (Math.abs(this.params.offsetX) >= this.params.damping) {
                    this.params.offsetX -= this.params.offsetX / this.params.damping;
                } else {
                    this.params.offsetX = 0;
                }

                if (Math.abs(this.params.offsetY) >= this.params.damping) {
                    this.params.offsetY -= this.params.offsetY / this.params.damping;
                } else {
                    this.params.offsetY = 0;
                }

                // The bounce sound plays only for a rebound whose remaining z velocity is above
                // 15.
                if (this.motion.vector.posZ > 15) {
                    this.game.playSound(this.game.bounceSound);
                }
            }
        }

        // `frameTick` is always at least 1 after the increment, so any moving tick advances the
        // frame 0, 1, 2, 0.
        if (this.motion.vector.posX != 0 || this.motion.vector.posY != 0 || this.motion.vector.posZ != 0) {
            ++this.frameTick;
            if (this.frameTick >= 1) {
                switch (this.frame) {
                    case 0:
                        this.frame = 1;
                        break;
                    case 1:
                        this.frame = 2;
                        break;
                    default:
                        this.frame = 0;
                        break;
                }

                this.frameTick = 0;
            }
        }

        // Inside the band from 384 to 11904 no crossing is pending, so the lock is cleared.
        if (this.position.position.posY >= 384 && this.position.position.posY <= 11904) {
            this.lockX = -1;
            this.lockY = -1;
            this.lockZ = -1;
        } else if (this.lockX == -1 && this.lockY == -1 && this.lockZ == -1 && this.position.position.posY != this.prevY && this.game.state <= 2 && (this.game.flags & 6) == 0) {
            if (this.position.position.posY < 384) {
                this.lockY = 384;
            } else {
                this.lockY = 11904;
            }

            // interpolate the point where the ball crossed the end line
            this.lockX = this.prevX - ((this.prevY - this.lockY) * (this.position.position.posX - this.prevX) + (this.position.position.posY - this.prevY >> 1)) / (this.position.position.posY - this.prevY);
            // Height at the crossing uses the same rounded interpolation as `lockX`. Example for
            // x: prev (4000, 500), now (4100, 300), lockY 384, so 116*100 + (-100) = 11500. That
            // divided by -200 is -57, giving lockX 4057.
            this.lockZ = this.prevZ - ((this.prevY - this.lockY) * (this.position.position.posZ - this.prevZ) + (this.position.position.posY - this.prevY >> 1)) / (this.position.position.posY - this.prevY);
            // The ball is snapped back to the crossing point, so the net checks below start from
            // the line.
            this.position.position.posX = this.lockX;
            this.position.position.posY = this.lockY;
            this.position.position.posZ = this.lockZ;
            // A shot counts only in state 2 with flag 0x20 clear, with the crossing within 2000 of
            // centre x 4608, and with a last toucher but no tackler and no owner.
            if (this.game.state == 2 && (this.game.flags & 0x20) == 0 && this.lockX > 2608 && this.lockX < 6608 && this.lastTouch != null && this.tackler == null && this.owner == null) {
                Team shooter;
                // The end is chosen by which half y is in (below 6144 or not), and `isAway` picks
                // which side is credited for that end.
                if (this.position.position.posY < 6144) {
                    if (!home.isAway) {
                        shooter = home;
                    } else {
                        shooter = away;
                    }
                } else if (home.isAway) {
                    shooter = home;
                } else {
                    shooter = away;
                }

                shooter.shots++;
                // On target when the ball, widened by 48 on each side, overlaps x 3958 to 5258 and
                // its height minus 48 is below 244.
                if (this.lockX + 48 > 3958 && this.lockX - 48 < 5258 && this.lockZ - 48 < 244) {
                    shooter.onTarget++;
                }
            }
        }

        // Keeps the ball inside x 0 to 9216 and y 0 to 12288.
        if (this.position.position.posX < 0) {
            this.position.position.posX = 0;
        } else if (this.position.position.posX > 9216) {
            this.position.position.posX = 9216;
        }

        if (this.position.position.posY < 0) {
            this.position.position.posY = 0;
        } else if (this.position.position.posY > 12288) {
            this.position.position.posY = 12288;
        }

        // ball went into the goal: keep it inside the net
        if (this.lockX > 3958 && this.lockX < 5258 && this.lockZ < 244) {
            if (this.position.position.posX - 48 < 3958) {
                // Each net wall puts the ball 48 inside the limit (3958 + 48 = 4006) and turns any
                // velocity toward the wall back inward, capped at 8. The net sound plays on each
                // wall contact.
                this.position.position.posX = 4006;
                if (this.motion.vector.posX < 0) {
                    this.motion.vector.posX = Math.min(8, Math.abs(this.motion.vector.posX));
                }

                this.game.playSound(this.game.netSound);
            } else if (this.position.position.posX + 48 > 5258) {
                this.position.position.posX = 5210;
                if (this.motion.vector.posX > 0) {
                    this.motion.vector.posX = Math.max(-8, -this.motion.vector.posX);
                }

                this.game.playSound(this.game.netSound);
            }

            // Back and front limits of the net use the same 48 margin: 12192 - 48 = 12144, and 48
            // + 48 = 96.
            if (this.position.position.posY + 48 > 12192) {
                this.position.position.posY = 12144;
                if (this.motion.vector.posY > 0) {
                    this.motion.vector.posY = Math.max(-8, -this.motion.vector.posY);
                }

                this.game.playSound(this.game.netSound);
            } else if (this.position.position.posY - 48 < 48) {
                this.position.position.posY = 96;
                if (this.motion.vector.posY < 0) {
                    this.motion.vector.posY = Math.min(8, Math.abs(this.motion.vector.posY));
                }

                this.game.playSound(this.game.netSound);
            }
        }

        // The grid cell is refreshed last, from the final clamped position.
        computeCell(this.position.position.posX, this.position.position.posY, this.position.cell);
    }

    /**
     * Changes the velocity after contact with the surface type given. 1 reverses x and y; 2 and 3
     * depend on the recorded crossing height and side; 4 reverses x; any other value only damps.
     * It then damps by a third, clears curl, lift and extra bounces, and recomputes the heading.
     */
    public final void applyKick(int surfaceType) {
        boolean dampX = true;
        boolean dampZ = true;

        switch (surfaceType) {
            case 1:
                this.motion.vector.posY = -this.motion.vector.posY;
                this.motion.vector.posX = -this.motion.vector.posX;
                this.game.playSound(this.game.barSound);
                break;
            case 2:
                // Type 2 above height 224 (crossing height plus 48) turns a rising ball downward
                // and keeps z speed undamped. Lower down, x speed is pushed toward the centre at
                // least 10. Examples with lockX below 4608: -12 becomes 12, and 6 becomes 8, then
                // 10.
                if (this.lockZ + 48 > 224) {
                    if (this.params.bounce > 0) {
                        this.params.bounce = -this.params.bounce;
                    }

                    dampZ = false;
                } else {
                    if (this.lockX < 4608) {
                        if (this.motion.vector.posX < 0) {
                            this.motion.vector.posX = -this.motion.vector.posX;
                        } else if (this.motion.vector.posX > 0) {
                            this.motion.vector.posX += this.motion.vector.posX / 3;
                        }

                        if (this.motion.vector.posX < 10) {
                            this.motion.vector.posX = 10;
                        }
                    } else {
                        if (this.motion.vector.posX > 0) {
                            this.motion.vector.posX = -this.motion.vector.posX;
                        } else if (this.motion.vector.posX < 0) {
                            this.motion.vector.posX += this.motion.vector.posX / 3;
                        }

                        if (this.motion.vector.posX > -10) {
                            this.motion.vector.posX = -10;
                        }
                    }

                    dampX = false;
                }

                this.game.playSound(this.game.barSound);
                break;
            case 3:
                // Type 3 mirrors type 2. Above height 244 a falling ball is made to rise with
                // bounce 1; lower down, x speed is pushed outward at least 10 in the opposite
                // direction.
                if (this.lockZ > 244) {
                    if (this.params.bounce < 0) {
                        this.params.bounce = 1;
                    }

                    dampZ = false;
                    this.game.playSound(this.game.barSound);
                    break;
                }

                if (this.lockX < 4608) {
                    if (this.motion.vector.posX > 0) {
                        this.motion.vector.posX = -this.motion.vector.posX;
                    } else if (this.motion.vector.posX < 0) {
                        this.motion.vector.posX += this.motion.vector.posX / 3;
                    }

                    if (this.motion.vector.posX > -10) {
                        this.motion.vector.posX = -10;
                    }
                } else {
                    if (this.motion.vector.posX < 0) {
                        this.motion.vector.posX = -this.motion.vector.posX;
                    } else if (this.motion.vector.posX > 0) {
                        this.motion.vector.posX += this.motion.vector.posX / 3;
                    }

                    if (this.motion.vector.posX < 10) {
                        this.motion.vector.posX = 10;
                    }
                }

                dampX = false;
                this.game.playSound(this.game.barSound);
                break;
            case 4:
                this.motion.vector.posX = -this.motion.vector.posX;
                break;
            default:
                break;
        }

        // Damping by a third: 30 becomes 20, and anything under 3 in size becomes 0. The x and z
        // parts skip this when the cases above set their own speed.
        if (dampX) {
            if (Math.abs(this.motion.vector.posX) >= 3) {
                this.motion.vector.posX -= this.motion.vector.posX / 3;
            } else {
                this.motion.vector.posX = 0;
            }
        }

        if (Math.abs(this.motion.vector.posY) >= 3) {
            this.motion.vector.posY -= this.motion.vector.posY / 3;
        } else {
            this.motion.vector.posY = 0;
        }

        if (dampZ) {
            if (Math.abs(this.motion.vector.posZ) >= 3) {
                this.motion.vector.posZ -= this.motion.vector.posZ / 3;
            } else {
                this.motion.vector.posZ = 0;
            }
        }

        this.params.offsetX = 0;
        this.params.offsetY = 0;
        this.params.recoverTimer = 0;
        this.params.bounceCount = 0;
        // The crossing lock is cleared once the ball heads back from the end it crossed (moving up
        // from the low end or down from the high end), so a new crossing can be recorded.
        if (this.lockX != -1 && this.lockY != -1 && this.lockZ != -1 && (this.lockY < 6144 && this.motion.vector.posY >= 0 || this.lockY > 6144 && this.motion.vector.posY <= 0)) {
            this.lockX = -1;
            this.lockY = -1;
            this.lockZ = -1;
        }

        // Slow balls (at most 5 in both x and y) pass 0, 0 as the last two arguments of
        // `directionBetween`; faster ones pass 5, 5.
        if (Math.abs(this.motion.vector.posX) <= 5 && Math.abs(this.motion.vector.posY) <= 5) {
            this.motion.heading = MatchCanvas.directionBetween(this.position.position.posX, this.position.position.posY, this.position.position.posX + this.motion.vector.posX, this.position.position.posY + this.motion.vector.posY, 0, 0);
            return;
        }

        this.motion.heading = MatchCanvas.directionBetween(this.position.position.posX, this.position.position.posY, this.position.position.posX + this.motion.vector.posX, this.position.position.posY + this.motion.vector.posY, 5, 5);
    }

    /**
     * Maps pitch coordinates to a 5-by-7 grid. Coordinates below 384 go to index 0. For example, x
     * 4608 gives (4608-384)/1689 = 2, and y 6144 gives (6144-384)/1645 = 3.
     */
    public static void computeCell(int x, int y, GridCell cell) {
        if (x < 384) {
            cell.column = 0;
        } else {
            cell.column = (x - 384) / 1689;
            if (cell.column >= 5) {
                cell.column = 4;
            }
        }

        if (y < 384) {
            cell.row = 0;
        } else {
            cell.row = (y - 384) / 1645;
            if (cell.row >= 7) {
                cell.row = 6;
            }
        }

    }

    /**
     * Draws the ball in screen coordinates: world units divided by `cellSize`, minus the camera
     * window origin, centred on one frame.
     */
    public final void draw(Graphics g) {
        Camera hud = this.game.camera;
        // Subtracts half of one frame's width (a quarter of the strip) and half the height to
        // centre the sprite on the position.
        int drawX = this.position.position.posX / this.game.cellSize - hud.window.x - this.ballImage.getWidth() / 4 / 2;
        int drawY = this.position.position.posY / this.game.cellSize - hud.window.y - this.ballImage.getHeight() / 2;

        // fourth frame, shifted by the ball's height, only while no player holds the ball
        if (this.owner == null) {
            // The offset grows with height: right by z/cellSize + 2, and up by half that + 2. It
            // is drawn first so the ball frame lies on top.
            int heightX = drawX + this.position.position.posZ / this.game.cellSize + 2;
            int heightY = drawY - (this.position.position.posZ / this.game.cellSize >> 1) - 2;
            ImageRegion.drawRegion(g, this.ballImage, 3 * (this.ballImage.getWidth() / 4), 0, this.ballImage.getWidth() / 4, this.ballImage.getHeight(), heightX, heightY);
        }

        // `frame` (0 to 2) picks which quarter of the strip to draw.
        ImageRegion.drawRegion(g, this.ballImage, this.frame * (this.ballImage.getWidth() / 4), 0, this.ballImage.getWidth() / 4, this.ballImage.getHeight(), drawX, drawY);
    }
}
