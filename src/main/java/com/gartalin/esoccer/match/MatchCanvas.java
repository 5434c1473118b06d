/*
 * Runs one football match on a MIDP GameCanvas. startMatch loads sounds, sprites and both teams
 * and seeds a 100-entry random table, then startThread starts run, which repeats a frame every
 * frameDelay milliseconds and switches on state: 2 is live play, 1 replays recorded frames through
 * tickGame, 7 is the pause screen, 13 and 14 run a referee sequence, and the other states from 3
 * to 17 run set pieces stepped by setPieces.phase. A live or replayed frame that is not cut short
 * moves the teams, dispatches each side's action, updates ball and camera, then calls
 * resolveProximity, resolveContacts and checkFouls in that order before render draws it.
 * keyPressed and keyReleased mostly set the static Control flags, the state or bits of flags,
 * which the loop reads on its next frame. Teams, ball, camera, referee, replay recorder and
 * set-piece controller all receive this canvas and share its flags, nearestCandidates, random
 * table and sound handles.
 */
package com.gartalin.esoccer.match;

import app.ui.BitmapFont;
import app.ui.ImageRegion;
import app.ui.SoundManager;
import com.gartalin.esoccer.SquadScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MatchCanvas extends GameCanvas implements Runnable {
   /**
    * Supplies randomBelow, image loading, team data through prepareMatch and autoPickTeam, and
    * receives the score through reportResult and screen changes through showMatch and
    * applyTactics.
    */
   protected SquadScreen squadScreen;
   private Thread thread;
   /**
    * Soft-key codes from the caller. In states 1 and 7 keyPressed treats leftKey like '*'; in
    * every state it handles rightKey like '#'.
    */
   private int leftKey;
   private int rightKey;
   /**
    * Set by the first startMatch only. It guards filling randomTable and creating the two
    * nearestCandidates slots, so later matches on the same canvas reuse both and randIndex carries
    * on from where the previous match left it.
    */
   private boolean initialized;
   /**
    * Target frame length in milliseconds; run sleeps away whatever part of it a frame did not use.
    */
   private int frameDelay;
   /**
    * Selects the branch run takes each frame: 1 replay, 2 live play, 7 pause screen, 13 and 14 the
    * referee sequence, and the other values from 3 to 17 the set-piece branch. keyPressed also
    * reads and writes it, so a key can change it between frames.
    */
   public int state;
   /**
    * State to go back to when '#' or rightKey ends the pause; written only by pauseMatch.
    */
   private int savedState;
   /**
    * Set by startMatch from the graphics size. sizeChanged scales the camera view by it, which is
    * why run calls sizeChanged again once startMatch has set it.
    */
   public int cellSize;
   /**
    * Bit field shared with the other match objects. Bits read here: 2 and 4 drive the goal and
    * replay-review sequences, 16 allows extra time, 32 freezes the clock for the shoot-out, 128
    * slows the replay, 256 offers CONTINUE, 512 offers PAUSE and 1024 marks a penalties-only
    * start; a state-12 kick adds 72.
    */
   public int flags;
   /**
    * Cursor into randomTable. Starting at 99 makes the first randomInt read entry 0.
    */
   public int randIndex;
   /**
    * Its phase, timer, targetPlayer, actingTeam, direction and frame steer the set-piece branch of
    * run, and its setup methods move the match between states.
    */
   public PlayController setPieces;
   /**
    * Holds per-frame key history for both sides, indexed by a frame counter that wraps at 100;
    * tickGame feeds those keys back during a replay.
    */
   private ReplayRecorder replay;
   /**
    * Chooses the overlay render draws: 1 clock and pause hint, 2 adds the scorer list, 3 the
    * statistics page, 4 the replay hints, 5 the GOAL! banner; any other value draws none.
    */
   public int screenMode;
   public BitmapFont font;
   public int textColor;
   /**
    * Copied from the startMatch options. playSound checks sfxEnabled and playBuzz checks
    * buzzEnabled, so either can be off while the sounds stay loaded.
    */
   private boolean sfxEnabled;
   private boolean buzzEnabled;
   /**
    * Sound handles from SoundManager.addPlayer, passed to playSound. They stay 0 until the first
    * startMatch with sound or buzz on loads them.
    */
   public int whistleSound;
   private int whistle2Sound;
   public int cheerSound;
   public int barSound;
   public int touchSound;
   public int kickSound;
   public int netSound;
   public int bounceSound;
   /**
    * Handle of the looping background buzz (added with count -1). startMatch also reads it being 0
    * as the sign that no sound has been loaded yet.
    */
   private int buzzSound;
   /**
    * Text drawn by drawClock. formatClock rebuilds it only when the minute changes, so the seconds
    * part always reads 00.
    */
   private String clockText;
   /**
    * The isAway side after the coin toss in startMatch. run uses it to pick the argument order of
    * setupRestart at each period break and after state 16.
    */
   private Team activeTeam;
   public Referee referee;
   /**
    * Period index read by run's clock switch: 0 ends at minute 45, 1 at 90, 2 at 105 and 3 at 120.
    * startMatch resets it to 0.
    */
   public int half;
   /**
    * Counts frames while the clock runs; it does not advance while flag 32 is set.
    */
   public int matchTicks;
   public int minute;
   public int ticksPerMinute;
   public int stoppageMinutes;
   public Image playerSprite;
   public Image keeperSprite;
   /**
    * Filled once with randomBelow(100) values. randomInt cycles through it, so the match's random
    * sequence repeats every 100 draws and every extra draw shifts all later results.
    */
   private final int[] randomTable;
   public Team homeTeam;
   public Team awayTeam;
   public Ball ball;
   public Camera camera;
   /**
    * Only posX and posY are used, each in -9..9; ball.update receives them every frame.
    */
   private Position3 wind;
   /**
    * Side whose controlMode readInput uses. The same key bits go to both teams, and a side in
    * control mode 1 ignores them in dispatchTeamAction.
    */
   private Team humanTeam;
   /**
    * Two shared slots. Entry 0 remembers the last challenger in a tackle or duel and its score, so
    * a contact already rolled in the frame is not rolled again; entry 1 holds the goalkeeper's
    * jump roll for the reach box and later the save roll. A set-piece kick clears both.
    */
   public final FrameSlot[] nearestCandidates;
   /**
    * Scratch for pickNearest's candidate to take over control when the current holder is
    * contested.
    */
   private PlayerSlot nearestPlayer;
   /**
    * Scratch vectors reused by distanceSquared and directionVector calls, so their contents last
    * only until the next such call.
    */
   private Position3 tmpVec;
   private Position3 tmpDir;
   /**
    * Used two ways: as a saved copy of the ball position while allPlayersIdle is tested on the
    * restart spot, and as the best slot when pickNearest chooses the set-piece taker.
    */
   private PlayerSlot pendingBallSpot;

   /**
    * Builds every match object around this canvas but loads no images or sounds, so startMatch
    * must run before startThread.
    */
   public MatchCanvas(SquadScreen squad, BitmapFont bitmapFont, int layout, int leftKeyCode, int rightKeyCode) {
      super(false);
      this.thread = null;
      this.initialized = false;
      this.whistleSound = 0;
      this.whistle2Sound = 0;
      this.cheerSound = 0;
      this.barSound = 0;
      this.touchSound = 0;
      this.kickSound = 0;
      this.netSound = 0;
      this.bounceSound = 0;
      this.buzzSound = 0;
      this.randomTable = new int[100];
      this.nearestCandidates = new FrameSlot[2];
      this.nearestPlayer = new PlayerSlot();
      this.tmpVec = new Position3();
      this.tmpDir = new Position3();
      this.pendingBallSpot = new PlayerSlot();
      this.setFullScreenMode(true);
      this.squadScreen = squad;
      this.font = bitmapFont;
      this.textColor = 1;
      this.leftKey = leftKeyCode;
      this.rightKey = rightKeyCode;
      this.frameDelay = 50;
      this.homeTeam = new Team(this);
      this.awayTeam = new Team(this);
      this.ball = new Ball(this);
      this.camera = new Camera(this);
      this.setPieces = new PlayController(this);
      this.replay = new ReplayRecorder(this);
      this.referee = new Referee(this);
      this.wind = new Position3();
      // This static binding means every Player refers to the last canvas built.
      Player.match = this;
   }

   public final void sizeChanged(int width, int height) {
      // setFullScreenMode in the constructor can call this before camera exists.
      if(this.camera != null) {
         this.camera.screen.width = width;
         this.camera.screen.height = height;
         this.camera.window.width = width;
         this.camera.window.height = height;
         // The view is in world units: pixels × cellSize. At graphics size 0 a 176-pixel width
         // covers 4224 units.
         this.camera.scaledWidth = width * this.cellSize;
         this.camera.scaledHeight = height * this.cellSize;
      }

      super.sizeChanged(width, height);
   }

   /**
    * Prepares a match and leaves state at 2; the loop starts only with startThread, whose run sets
    * up the kick-off or first penalty. width and height go to camera.load, and the other options
    * set sound, replay, clock length, wind and which side the human controls.
    */
   public final void startMatch(int homeIndex, int awayIndex, int humanIndex, int matchLength, int difficulty, int graphicsSize, int pitchStyle, int controlMode, boolean releaseAsFire, boolean practice, boolean penalties, boolean replayEnabled, boolean extraTime, boolean sfx, boolean buzz, boolean windOn, int width, int height) {
      this.sfxEnabled = sfx;
      this.buzzEnabled = buzz;
      this.replay.enabled = replayEnabled;
      // Sounds are loaded once per canvas. A first match with both options off leaves every handle
      // 0, and a later match with either option on loads them then.
      if(sfx || buzz) {
         if(this.buzzSound == 0) {
            this.cheerSound = SoundManager.getInstance().addPlayer("/sfx-cheer.wav", "audio/x-wav", 1);
            this.whistleSound = SoundManager.getInstance().addPlayer("/sfx-whistle1.wav", "audio/x-wav", 1);
            this.whistle2Sound = SoundManager.getInstance().addPlayer("/sfx-whistle2.wav", "audio/x-wav", 1);
            this.barSound = SoundManager.getInstance().addPlayer("/sfx-bar.wav", "audio/x-wav", 1);
            this.touchSound = SoundManager.getInstance().addPlayer("/sfx-touch.wav", "audio/x-wav", 1);
            this.kickSound = SoundManager.getInstance().addPlayer("/sfx-kick.wav", "audio/x-wav", 1);
            this.netSound = SoundManager.getInstance().addPlayer("/sfx-net.wav", "audio/x-wav", 1);
            this.bounceSound = SoundManager.getInstance().addPlayer("/sfx-bounce.wav", "audio/x-wav", 1);
            this.buzzSound = SoundManager.getInstance().addPlayer("/sfx-buzz.wav", "audio/x-wav", -1);
         }
      }

      int resolution;
      // cellSize is world units per pixel. The 9216-unit-wide pitch is 384 pixels at graphics
      // size 0, 576 at 1 and 768 at 2.
      switch(graphicsSize) {
      case 0:
         resolution = 176;
         this.cellSize = 24;
         break;
      case 1:
         resolution = 240;
         this.cellSize = 16;
         break;
      default:
         resolution = 352;
         this.cellSize = 12;
      }

      // Runs only on the first call, so the random table and its cursor are not reset between
      // matches.
      if(!this.initialized) {
         this.randIndex = 99;

         int index;
         for(index = 0; index < 100; ++index) {
            this.randomTable[index] = this.squadScreen.randomBelow(100);
         }

         for(index = 0; index < 2; ++index) {
            this.nearestCandidates[index] = new FrameSlot();
         }

         this.initialized = true;
      }

      int shirtColor = 1856082;
      int replaceColor = 6723993;
      // Folder named after the resolution, such as "/240" at graphics size 1; both sprite images
      // here come from it.
      String folder = new StringBuffer().append("/").append(Integer.toString(resolution)).toString();
      this.playerSprite = Team.recolorImage(this.squadScreen.loadImage(new StringBuffer().append(folder).append("/gfx-sprites-player1.png").toString()), shirtColor, shirtColor, shirtColor, replaceColor);
      this.keeperSprite = this.squadScreen.loadImage(new StringBuffer().append(folder).append("/gfx-sprites-goalkeeper.png").toString());
      // ball.reset and camera.load take the resolution and screen size, so the camera is sized
      // before sizeChanged runs from run.
      this.ball.reset(resolution);
      this.camera.load(resolution, pitchStyle, width, height);
      this.state = 2;
      // flags is overwritten here rather than ORed, so bits left from a previous match are
      // dropped.
      if(extraTime) {
         this.flags = 16;
      } else {
         this.flags = 0;
      }

      if(penalties) {
         // A shoot-out replaces the flags outright, so extra time is off in it.
         this.flags = 1024;
      }

      // Clock and period start from zero; the clock text is built by formatClock further down.
      this.half = 0;
      this.matchTicks = 0;
      this.minute = 0;
      // matchLength is real minutes per 90 game minutes, assuming each frame takes frameDelay (50
      // ms, so 20 ticks a second). Example: 10 gives 6000 / 90 = 66. Integer division rounds down,
      // so 1 gives 6 instead of 6.67 and the match runs about 10% short. 0 gives 0, and the minute
      // division later throws ArithmeticException.
      this.ticksPerMinute = matchLength * 60 * 10 / 90;
      this.stoppageMinutes = 0;
      // Referee settings come from the shared table: whistleChance 70..99, warningLimit and
      // sendOffMargin 1..3. These draws move randIndex before play starts.
      this.referee.whistleChance = this.randomInt(30) + 70;
      this.referee.warningLimit = this.randomInt(3) + 1;
      this.referee.sendOffMargin = this.randomInt(3) + 1;
      // Clears the duel and save memories left over from a previous match.
      this.nearestCandidates[0].player = null;
      this.nearestCandidates[0].index = 0;
      this.nearestCandidates[1].player = null;
      this.nearestCandidates[1].index = 0;
      // randomInt(4) picks the sign quadrant and each component gets a magnitude of 0..9, so wind
      // can still be 0 on an axis. Example: case 2 with draws 7 and 3 gives wind (7, -3).
      if(windOn) {
         switch(this.randomInt(4)) {
         case 0:
            this.wind.posX = this.randomInt(10);
            this.wind.posY = this.randomInt(10);
            break;
         case 1:
            this.wind.posX = -this.randomInt(10);
            this.wind.posY = this.randomInt(10);
            break;
         case 2:
            this.wind.posX = this.randomInt(10);
            this.wind.posY = -this.randomInt(10);
            break;
         default:
            this.wind.posX = -this.randomInt(10);
            this.wind.posY = -this.randomInt(10);
         }
      } else {
         this.wind.posX = 0;
         this.wind.posY = 0;
      }

      this.formatClock();
      // Team indexes are set before prepareMatch so it knows which sides to fill.
      this.homeTeam.teamIndex = homeIndex;
      this.awayTeam.teamIndex = awayIndex;
      // RED and BLUE are used for practice or when prepareMatch returns false. Every skill is 8
      // and numbers run on from players to subs: with 11 players the first sub has place 11,
      // number 12 and label "SUB 12".
      if(practice || !this.squadScreen.prepareMatch(this.homeTeam, this.awayTeam)) {
         this.homeTeam.name = "RED";
         this.homeTeam.formationId = 0;
         this.homeTeam.primaryColor = 9830400;
         this.homeTeam.secondaryColor = 9830400;
         this.homeTeam.accentColor = 9830400;
         this.homeTeam.keeperColor = 0;

         int index;
         Player player;
         for(index = 0; index < this.homeTeam.players.length; ++index) {
            player = this.homeTeam.players[index];
            player.place = index;
            player.number = player.place + 1;
            player.label = "PLAYER " + player.number;
            player.controlSkill = 8;
            player.speedSkill = 8;
            player.shootSkill = 8;
            player.passSkill = 8;
            player.staminaSkill = 8;
            player.strengthSkill = 8;
            player.jumpSkill = 8;
         }

         for(index = 0; index < this.homeTeam.subs.length; ++index) {
            player = this.homeTeam.subs[index];
            player.place = this.homeTeam.players.length + index;
            player.number = player.place + 1;
            player.label = "SUB " + player.number;
            player.controlSkill = 8;
            player.speedSkill = 8;
            player.shootSkill = 8;
            player.passSkill = 8;
            player.staminaSkill = 8;
            player.strengthSkill = 8;
            player.jumpSkill = 8;
         }

         this.awayTeam.name = "BLUE";
         this.awayTeam.formationId = 0;
         this.awayTeam.primaryColor = 150;
         this.awayTeam.secondaryColor = 150;
         this.awayTeam.accentColor = 150;
         this.awayTeam.keeperColor = 0;

         for(index = 0; index < this.awayTeam.players.length; ++index) {
            player = this.awayTeam.players[index];
            player.place = index;
            player.number = player.place + 1;
            player.label = "PLAYER " + player.number;
            player.controlSkill = 8;
            player.speedSkill = 8;
            player.shootSkill = 8;
            player.passSkill = 8;
            player.staminaSkill = 8;
            player.strengthSkill = 8;
            player.jumpSkill = 8;
         }

         for(index = 0; index < this.awayTeam.subs.length; ++index) {
            player = this.awayTeam.subs[index];
            player.place = this.awayTeam.players.length + index;
            player.number = player.place + 1;
            player.label = "SUB " + player.number;
            player.controlSkill = 8;
            player.speedSkill = 8;
            player.shootSkill = 8;
            player.passSkill = 8;
            player.staminaSkill = 8;
            player.strengthSkill = 8;
            player.jumpSkill = 8;
         }
      }

      // Coin toss through squadScreen.randomBelow, not the shared table. Exactly one side is
      // isAway, and activeTeam is that side; isAway also mirrors tactics cells and goal directions
      // elsewhere in this class.
      if(this.squadScreen.randomBelow(2) > 0) {
         this.homeTeam.isAway = false;
         this.awayTeam.isAway = true;
         this.activeTeam = this.awayTeam;
      } else {
         this.homeTeam.isAway = true;
         this.awayTeam.isAway = false;
         this.activeTeam = this.homeTeam;
      }

      // releaseAsFire is static, so it holds for every Control object and for both sides.
      Control.releaseAsFire = releaseAsFire;
      // The human's side gets controlMode, the other gets 1, which dispatchTeamAction runs with
      // controlComputer. humanTeam is the human's side, whose mode drives readInput.
      if(homeIndex == humanIndex) {
         this.homeTeam.controlMode = controlMode;
         this.homeTeam.loaded = false;
         this.awayTeam.controlMode = 1;
         this.awayTeam.loaded = practice;
         this.humanTeam = this.homeTeam;
      } else {
         this.homeTeam.controlMode = 1;
         this.homeTeam.loaded = practice;
         this.awayTeam.controlMode = controlMode;
         this.awayTeam.loaded = false;
         this.humanTeam = this.awayTeam;
      }

      // Team and referee sprites load after controlMode and loaded are set for both sides.
      this.homeTeam.load(resolution);
      this.awayTeam.load(resolution);
      this.referee.load(resolution);
      this.replay.reset();
   }

   /**
    * Starts a new Thread on each call. run loops only while this field still refers to its own
    * thread, so calling again makes the earlier loop leave after its current frame.
    */
   public final synchronized void startThread() {
      this.thread = new Thread(this);
      this.thread.start();
   }

   /**
    * Ends the loop by clearing thread; run finishes the frame it is in, then stops the buzz.
    */
   private synchronized void stopThread() {
      this.thread = null;
   }

   public final void endMatch() {
      this.stopThread();
      // The side whose control mode is 1 is given a 5-0 result.
      if(this.homeTeam.controlMode == 1) {
         this.homeTeam.goals = 5;
         this.awayTeam.goals = 0;
      } else {
         this.homeTeam.goals = 0;
         this.awayTeam.goals = 5;
      }

      this.squadScreen.reportResult(this.homeTeam.goals, this.awayTeam.goals);
   }

   /**
    * Saves the current state and shows the pause screen (state 7). In state 7 keyPressed restores
    * savedState on '#' or rightKey and turns the buzz back on, or leaves for the squad screen on
    * '*' or leftKey.
    */
   public final void pauseMatch() {
      this.savedState = this.state;
      this.state = 7;
      this.playBuzz(false);
   }

   protected final void showNotify() {
   }

   protected final void hideNotify() {
   }

   /**
    * Adds two modulo 8, a quarter turn in the eight-code scheme: 0 becomes 2 and 7 becomes 1.
    * resolveProximity pairs it with the opposite quarter turn.
    */
   private static int rotateDirection(int direction) {
      return direction < 6?direction + 2:direction - 6;
   }

   /**
    * Each call consumes one table entry and returns it modulo bound. With table values 0..99 and
    * bound 30, results 0..9 come from four entries each and 10..29 from three. A bound of 0 throws
    * ArithmeticException.
    */
   public final int randomInt(int bound) {
      ++this.randIndex;
      if(this.randIndex == 100) {
         this.randIndex = 0;
      }

      return this.randomTable[this.randIndex] % bound;
   }

   /**
    * Nothing plays in state 1, so replays stay silent.
    */
   public final void playSound(int sound) {
      if(this.sfxEnabled && this.state != 1) {
         SoundManager.getInstance().restart(sound);
      }
   }

   /**
    * Restarts the looping buzz from its start or stops it, and does nothing when buzz is off.
    */
   private void playBuzz(boolean on) {
      if(this.buzzEnabled) {
         if(on) {
            SoundManager.getInstance().restart(this.buzzSound);
         } else {
            SoundManager.getInstance().stop(this.buzzSound);
         }
      }
   }

   /**
    * Direction codes follow directionVector: 0 is +X, 2 is -Y, 4 is -X, 6 is +Y, odd codes the
    * diagonals. Diagonals are tested first, so with tolerance 0 any movement on both axes is
    * diagonal: delta (100, -5) gives 1. A delta inside both tolerances gives -1.
    */
   public static int directionBetween(int x1, int y1, int x2, int y2, int tolX, int tolY) {
      int direction = -1;
      int deltaX = x2 - x1;
      int deltaY = y2 - y1;
      if(deltaX < -tolX && deltaY < -tolY) {
         direction = 3;
      } else if(deltaX < -tolX && deltaY > tolY) {
         direction = 5;
      } else if(deltaX > tolX && deltaY > tolY) {
         direction = 7;
      } else if(deltaX > tolX && deltaY < -tolY) {
         direction = 1;
      } else if(deltaX < -tolX) {
         direction = 4;
      } else if(deltaX > tolX) {
         direction = 0;
      } else if(deltaY < -tolY) {
         direction = 2;
      } else if(deltaY > tolY) {
         direction = 6;
      }

      return direction;
   }

   /**
    * Compares raw codes without wrapping around 8. A difference of 0, 1 or 7 (nearly the same way)
    * gives 10, 2 or 6 gives 8, 3 to 5 (roughly opposite) gives 4, and other is -1 or any other
    * difference gives 10. Callers pass the result as the skillRoll bonus.
    */
   public static int headingPenalty(int heading, int other) {
      int difference = other != -1?Math.abs(heading - other):-1;
      int penalty;
      switch(difference) {
      case 0:
      case 1:
      case 7:
         penalty = 10;
         break;
      case 2:
      case 6:
         penalty = 8;
         break;
      case 3:
      case 4:
      case 5:
         penalty = 4;
         break;
      default:
         penalty = 10;
      }

      return penalty;
   }

   /**
    * Straight headings have length 3 and diagonals 2 on each axis, about 2.8, close to the same
    * step. Any code outside 0..7, such as -1 from directionBetween, yields a zero vector.
    */
   public static void directionVector(int heading, Position3 vec) {
      switch(heading) {
      case 0:
         vec.posX = 3;
         vec.posY = 0;
         return;
      case 1:
         vec.posX = 2;
         vec.posY = -2;
         return;
      case 2:
         vec.posX = 0;
         vec.posY = -3;
         return;
      case 3:
         vec.posX = -2;
         vec.posY = -2;
         return;
      case 4:
         vec.posX = -3;
         vec.posY = 0;
         return;
      case 5:
         vec.posX = -2;
         vec.posY = 2;
         return;
      case 6:
         vec.posX = 0;
         vec.posY = 3;
         return;
      case 7:
         vec.posX = 2;
         vec.posY = 2;
         return;
      default:
         vec.posX = 0;
         vec.posY = 0;
      }
   }

   // Bresenham walk from (x0, y0) towards (x1, y1); stores the offset reached after maxSteps steps.
   public static void traceLine(int x0, int y0, int x1, int y1, Position3 out, int maxSteps) {
      out.posX = 0;
      out.posY = 0;
      int steps = 0;
      int distX;
      int stepX;
      if(x1 >= x0) {
         distX = x1 - x0;
         stepX = 1;
      } else {
         distX = x0 - x1;
         stepX = -1;
      }

      int distY;
      int stepY;
      if(y1 >= y0) {
         distY = y1 - y0;
         stepY = 1;
      } else {
         distY = y0 - y1;
         stepY = -1;
      }

      int x = x0;
      int y = y0;
      // The longer axis steps every loop; a step on the shorter axis also counts towards maxSteps,
      // so a diagonal move costs two. Example: (0,0) to (4,2) with maxSteps 3: the first loop
      // moves y to 1 and x to 1 (steps 2), the second moves x to 2 (steps 3), giving offset (2,
      // 1).
      if(distX >= distY) {
         int increment = distY << 1;
         int error = increment - distX;
         int decrement = distX << 1;

         while(x != x1) {
            if(error >= 0) {
               y += stepY;
               error -= decrement;
               ++steps;
            }

            error += increment;
            x += stepX;
            if(++steps >= maxSteps) {
               out.posX = x - x0;
               out.posY = y - y0;
               return;
            }
         }
      } else {
         int increment = distX << 1;
         int error = increment - distY;
         int decrement = distY << 1;

         while(y != y1) {
            if(error >= 0) {
               x += stepX;
               error -= decrement;
               ++steps;
            }

            error += increment;
            y += stepY;
            if(++steps >= maxSteps) {
               out.posX = x - x0;
               out.posY = y - y0;
               return;
            }
         }
      }

      // Reaching the end point before maxSteps leaves out at zero, so the whole offset is stored;
      // equal start and end points give (0, 0).
      if(out.posX == 0 && out.posY == 0) {
         out.posX = x1 - x0;
         out.posY = y1 - y0;
      }

   }

   /**
    * players[0] has place 0 in the fallback teams, which would give a negative cell, so this is
    * only for place ≥ 1.
    */
   public final void playerGridCell(Player player, Position3 out) {
      int column;
      int row;
      // The ball cell is mirrored for the side that is not isAway: columns 0..4 become 4..0 and
      // rows 0..6 become 6..0, so both sides read their tactics in the same orientation.
      if(player.team.isAway) {
         column = this.ball.position.cell.column;
         row = this.ball.position.cell.row;
      } else {
         column = 4 - this.ball.position.cell.column;
         row = 6 - this.ball.position.cell.row;
      }

      // Each place owns 35 bytes: 7 rows of 5 ball columns. Example: place 2, row 3, column
      // 1 gives 35 + 16 = 51.
      int cell = (player.place - 1) * 35 + (row * 5 + column);
      // Each byte packs X in the high nibble and Y in the low one, both 0..15; masking first keeps
      // negative bytes right. Example: 58 gives X 3 and Y 10, and the side that is not isAway gets
      // 12 and 5 after mirroring.
      out.posX = (player.team.tacticsData[cell] & 240) >> 4;
      out.posY = player.team.tacticsData[cell] & 15;
      if(!player.team.isAway) {
         out.posX = 15 - out.posX;
         out.posY = 15 - out.posY;
      }

   }

   public final int skillRoll(int skill, int stamina, int effort, int bonus) {
      int dice = 0;

      for(int roll = 0; roll < 3; ++roll) {
         dice += this.randomInt(6) + 1;
      }

      // Precedence makes the middle term (stamina - stoppageMinutes) >> 1. Three randomInt(6) + 1
      // rolls form a 3..18 total that is subtracted. Example: skill 8, stamina 8, effort 5, no
      // stoppage, bonus 0 gives 12 before the dice, so a result from 9 down to -6. Each call takes
      // three entries from the random table.
      int value = skill + (5 - effort) + (stamina - this.stoppageMinutes >> 1) + bonus;
      return value - dice;
   }

   /**
    * Key codes follow MIDP: KEY_STAR, KEY_POUND and KEY_NUM1..KEY_NUM9. '5' does nothing.
    */
   protected final void keyPressed(int keyCode) {
      // In state 1, '*' or leftKey skips the rest of the replay. '#' or rightKey during the review
      // after a replay (flag 4) sets flag 2 so the next tickGame restores the start and plays it
      // again; otherwise it toggles slow motion (flag 128).
      switch(this.state) {
      case 1:
         if(keyCode != this.leftKey && keyCode != KEY_STAR) {
            if(keyCode != this.rightKey && keyCode != KEY_POUND) {
               break;
            }

            if((this.flags & 4) != 0) {
               this.flags &= -5;
               this.flags |= 2;
               this.flags |= this.replay.flags;
               this.replay.phase = 0;
               this.state = 1;
               return;
            }

            if((this.flags & 128) != 0) {
               this.flags &= -129;
               return;
            }

            this.flags |= 128;
            return;
         }

         // Every remaining replay frame runs through tickGame at once without rendering, then
         // playIntro takes over.
         while(this.replay.canRewind()) {
            this.tickGame();
         }

         this.replay.playIntro();
         return;
      case 7:
         if(keyCode != this.leftKey && keyCode != KEY_STAR) {
            if(keyCode != this.rightKey && keyCode != KEY_POUND) {
               break;
            }

            this.state = this.savedState;
            this.playBuzz(true);
            return;
         }

         // '*' or leftKey in the pause screen applies tactics and leaves the match screen without
         // restoring savedState.
         this.squadScreen.applyTactics();
         this.squadScreen.showMatch(false);
         return;
      default:
         // Outside replay and pause, digits 1 to 9 (not 5) set one direction flag each and '*'
         // sets the action key; readInput turns them into key bits on the next live frame.
         switch(keyCode) {
         case KEY_STAR:
            Control.actionKey = true;
            return;
         case KEY_NUM1:
            Control.upLeft = true;
            return;
         case KEY_NUM2:
            Control.up = true;
            return;
         case KEY_NUM3:
            Control.upRight = true;
            return;
         case KEY_NUM4:
            Control.left = true;
            return;
         case KEY_NUM6:
            Control.right = true;
            return;
         case KEY_NUM7:
            Control.downLeft = true;
            return;
         case KEY_NUM8:
            Control.down = true;
            return;
         case KEY_NUM9:
            Control.downRight = true;
            return;
         default:
            if(keyCode != this.rightKey && keyCode != KEY_POUND) {
               return;
            }

            // Flag 256 is set once set piece phase 8 is reached. '#' then ends the match with the
            // current score, once: stopThread clears the thread that a second '#' would need.
            if((this.flags & 256) != 0 && this.thread != null) {
               this.stopThread();
               this.squadScreen.reportResult(this.homeTeam.goals, this.awayTeam.goals);
               this.squadScreen.showMatch(false);
               return;
            }

            // With flag 512 (set during a restart wait), '#' pauses instead of acting as the
            // action key.
            if((this.flags & 512) != 0) {
               this.pauseMatch();
               return;
            }

            // Otherwise '#' or rightKey works as a second action key, like '*'.
            Control.actionKey = true;
            return;
         }
      }

   }

   /**
    * Clears what keyPressed set. '*' and '#' both release the action key; codes not listed, such
    * as leftKey and rightKey, change nothing here.
    */
   protected final void keyReleased(int keyCode) {
      switch(keyCode) {
      case KEY_POUND:
      case KEY_STAR:
         Control.actionKey = false;
         break;
      case KEY_NUM1:
         Control.upLeft = false;
         return;
      case KEY_NUM2:
         Control.up = false;
         return;
      case KEY_NUM3:
         Control.upRight = false;
         return;
      case KEY_NUM4:
         Control.left = false;
         return;
      case KEY_NUM6:
         Control.right = false;
         return;
      case KEY_NUM7:
         Control.downLeft = false;
         return;
      case KEY_NUM8:
         Control.down = false;
         return;
      case KEY_NUM9:
         Control.downRight = false;
         return;
      }

   }

   /**
    * Turns the static Control flags into GameCanvas key-state bits for the given control mode, so
    * human input reaches Player.control in the same form whatever the scheme; mode 1 and unknown
    * modes give no direction bits.
    */
   private int readInput(int controlMode, Control control) {
      int keys = 0;
      switch(controlMode) {
      // Mode 2 uses four keys, each setting one bit: '1' LEFT, '2' RIGHT, '3' UP and '6' DOWN.
      case 2:
         if(Control.upLeft) {
            keys = LEFT_PRESSED;
         }

         if(Control.up) {
            keys |= RIGHT_PRESSED;
         }

         if(Control.upRight) {
            keys |= UP_PRESSED;
         }

         if(Control.right) {
            keys |= DOWN_PRESSED;
         }
         break;
      // Mode 3 reads all eight keypad directions; diagonal keys set two bits, so '9' gives RIGHT
      // plus DOWN.
      case 3:
         if(Control.upLeft) {
            keys = UP_PRESSED | LEFT_PRESSED;
         }

         if(Control.up) {
            keys |= UP_PRESSED;
         }

         if(Control.upRight) {
            keys |= UP_PRESSED | RIGHT_PRESSED;
         }

         if(Control.right) {
            keys |= RIGHT_PRESSED;
         }

         if(Control.downRight) {
            keys |= RIGHT_PRESSED | DOWN_PRESSED;
         }

         if(Control.down) {
            keys |= DOWN_PRESSED;
         }

         if(Control.downLeft) {
            keys |= DOWN_PRESSED | LEFT_PRESSED;
         }

         if(Control.left) {
            keys |= LEFT_PRESSED;
         }
         break;
      case 4:
         // Mode 4 takes the device's own key states instead of the Control flags.
         keys = this.getKeyStates();
         break;
      default:
         break;
      }

      // With release as fire, letting go of the keys repeats the last ones with FIRE, and the
      // action key is ignored.
      if(Control.releaseAsFire) {
         if(keys == 0 && control.previous != 0) {
            keys = control.previous | FIRE_PRESSED;
         }
      } else if(Control.actionKey) {
         keys |= FIRE_PRESSED;
      }

      return keys;
   }

   /**
    * During live or replayed play (state 1 or 2 with flags 2 and 4 clear) the side's active player
    * is steered: mode 1 by controlComputer, otherwise by control with target when it is 0 or more
    * (recorded keys in tickGame) or dir (live keys in run). Outside that the side's input counters
    * are cleared.
    */
   private void dispatchTeamAction(Team team, int dir, int target) {
      Player playerWithBall = team.activeSlot.player;
      if(playerWithBall == null) {
         if(team.controlMode == 1 && !team.loaded) {
            team.chaseSlot.player.chooseChaseTarget();
         }

      } else if(this.state <= 2 && (this.flags & 6) == 0) {
         if(team.controlMode == 1) {
            playerWithBall.controlComputer(playerWithBall.speedSkill);
         } else if(target >= 0) {
            playerWithBall.control(playerWithBall.speedSkill, target);
         } else {
            playerWithBall.control(playerWithBall.speedSkill, dir);
         }

      } else {
         team.input.previous = 0;
         team.input.current = 0;
         team.input.count = 0;
      }
   }

   /**
    * delta always receives to minus from on all three axes. The returned squared length uses X and
    * Y only, and is 0 when squared is false. Example: (0,0) to (300,400) returns 250000; the
    * limits 562500 and 1210000 used elsewhere are 750 and 1100 units squared.
    */
   public static int distanceSquared(Position3 from, Position3 to, Position3 delta, boolean squared) {
      delta.posX = to.posX - from.posX;
      delta.posY = to.posY - from.posY;
      delta.posZ = to.posZ - from.posZ;
      if(squared) {
         return delta.posX * delta.posX + delta.posY * delta.posY;
      } else {
         return 0;
      }
   }

   /**
    * best receives the active player nearest to from by squared XY distance. With previous given,
    * it also checks whether the current holder is contested and may hand previous to a
    * better-placed player; the ball's tackler from this team can take best if within 1100 units.
    */
   private Player pickNearest(Team team, Body from, PlayerSlot best, PlayerSlot previous, Player excluded, boolean squared) {
      Player candidate = null;
      int first = 0;
      boolean contested = false;
      // The holder is contested when its motion.vector.posZ is not 0, when it stands outside X
      // 384..8832 or Y 384..11904, or when it is over 1100 units from the ball and the ball's
      // heading differs from its bearing to the ball by less than 3 or more than 5. Example: 1200
      // units away, both codes 0, difference 0, so contested.
      if(previous != null && (candidate = previous.player) != null) {
         previous.distance = distanceSquared(candidate.pos.position, from.position, previous.position, true);
         if(candidate.motion.vector.posZ == 0 && candidate.pos.position.posX >= 384 && candidate.pos.position.posX <= 8832 && candidate.pos.position.posY >= 384 && candidate.pos.position.posY <= 11904) {
            int heading = Math.abs(this.ball.motion.heading - directionBetween(candidate.pos.position.posX, candidate.pos.position.posY, this.ball.position.position.posX, this.ball.position.position.posY, 0, 0));
            if(previous.distance > 1210000 && (heading < 3 || heading > 5)) {
               contested = true;
            }
         } else {
            contested = true;
         }
      }

      // The first loop stops at the first active player, clearing targets on the way. If none is
      // active, best falls back to players[10].
      int index;
      for(index = 0; index < 11; ++index) {
         candidate = team.players[index];
         candidate.target.position.posX = -1;
         candidate.target.position.posY = -1;
         candidate.target.cell.column = -1;
         candidate.target.cell.row = -1;
         if(candidate != null && candidate.active) {
            first = index;
            break;
         }
      }

      best.player = candidate;
      best.distance = distanceSquared(candidate.pos.position, from.position, best.position, true);
      this.nearestPlayer.player = null;
      this.nearestPlayer.distance = 0;
      ++first;

      // Between both loops all 11 players get their targets cleared, so an outfield player given
      // no new target afterwards goes back to moveToBall in moveTeams.
      for(index = first; index < 11; ++index) {
         Player other = team.players[index];
         other.target.position.posX = -1;
         other.target.position.posY = -1;
         other.target.cell.column = -1;
         other.target.cell.row = -1;
         if(other != null && other.active) {
            int distance;
            if((distance = distanceSquared(other.pos.position, from.position, this.tmpVec, true)) < best.distance) {
               best.player = other;
               best.position.posX = this.tmpVec.posX;
               best.position.posY = this.tmpVec.posY;
               best.position.posZ = this.tmpVec.posZ;
               best.distance = distance;
            }

            int heading;
            // While contested, nearestPlayer tracks the closest active player other than the
            // tackler whose bearing to the ball differs from the ball's heading by 3 to 5, so the
            // ball is coming roughly towards them.
            if(contested && (heading = Math.abs(this.ball.motion.heading - directionBetween(other.pos.position.posX, other.pos.position.posY, this.ball.position.position.posX, this.ball.position.position.posY, 0, 0))) >= 3 && heading <= 5 && (distance < this.nearestPlayer.distance || this.nearestPlayer.distance == 0) && other != this.ball.tackler) {
               this.nearestPlayer.player = other;
               this.nearestPlayer.position.posX = this.tmpVec.posX;
               this.nearestPlayer.position.posY = this.tmpVec.posY;
               this.nearestPlayer.position.posZ = this.tmpVec.posZ;
               this.nearestPlayer.distance = distance;
            }
         }
      }

      // Control moves to the chosen player only when the holder was contested, and never to the
      // goalkeeper slot (team.keeper.player). previous is the team's activeSlot, so this changes
      // who the human steers.
      if(contested && this.nearestPlayer.player != null && this.nearestPlayer.player != team.keeper.player) {
         previous.player = this.nearestPlayer.player;
         previous.position.posX = this.nearestPlayer.position.posX;
         previous.position.posY = this.nearestPlayer.position.posY;
         previous.position.posZ = this.nearestPlayer.position.posZ;
         previous.distance = this.nearestPlayer.distance;
      }

      Player tackler;
      int tacklerDistance;
      // A tackler from this team within 1100 units replaces best even when another player is
      // nearer, so the tackling player stays the chase player.
      if(this.ball.tackler != null && team == this.ball.tackler.team && best.player != this.ball.tackler && (tacklerDistance = distanceSquared((tackler = this.ball.tackler).pos.position, from.position, this.tmpVec, true)) < 1210000) {
         best.player = tackler;
         best.position.posX = this.tmpVec.posX;
         best.position.posY = this.tmpVec.posY;
         best.position.posZ = this.tmpVec.posZ;
         best.distance = tacklerDistance;
      }

      return best.player;
   }

   /**
    * Decides whether a side's chase player is close enough to go for the ball, given the squared
    * distance stored in its slot.
    */
   private boolean isInterceptable(PlayerSlot slot) {
      boolean result = false;
      Player player = slot.player;
      Team team = player.team;
      if(team.controlMode != 1) {
         // For a team whose control mode is not 1, and for a computer team whose own player is the
         // ball's last toucher, the limit is 1100 units (1210000 squared). A dead ball always counts.
         if(slot.distance < 1210000 || this.ball.motion.vector.posX == 0 && this.ball.motion.vector.posY == 0) {
            result = true;
         }
      } else if(this.ball.lastTouch != null && this.ball.lastTouch.team == player.team) {
         if(slot.distance < 1210000 || this.ball.motion.vector.posX == 0 && this.ball.motion.vector.posY == 0) {
            result = true;
         }
      } else {
         // A computer side whose player did not touch the ball last gets a reach from its seven
         // skills, compared cubed with the squared distance. Example: all skills 8 give 56 and
         // 175616, about 419 units; all 10 give 343000, about 586 units.
         int reach = player.controlSkill + player.speedSkill + player.shootSkill + player.passSkill + player.staminaSkill + player.strengthSkill + player.jumpSkill;
         if(slot.distance < reach * reach * reach) {
            result = true;
         }
      }

      return result;
   }

   /**
    * Runs only in live or replayed play with flags 2 and 4 clear. It picks each side's chase
    * player, lets the nearer one act on the ball when within a reach box set by its
    * motion.vector.posZ, lets either side shoot or clear on a released action button, then
    * reassigns each side's active player.
    */
   private void resolveContacts() {
      if(this.state <= 2 && (this.flags & 6) == 0) {
         // A team whose control mode is 1 is run by controlComputer. It gets no previous slot, so
         // its control never switches by the contested rule.
         if(this.homeTeam.controlMode == 1) {
            this.pickNearest(this.homeTeam, this.ball.position, this.homeTeam.chaseSlot, null, null, false);
         } else {
            this.pickNearest(this.homeTeam, this.ball.position, this.homeTeam.chaseSlot, this.homeTeam.activeSlot, null, false);
         }

         if(this.awayTeam.controlMode == 1) {
            this.pickNearest(this.awayTeam, this.ball.position, this.awayTeam.chaseSlot, null, null, false);
         } else {
            this.pickNearest(this.awayTeam, this.ball.position, this.awayTeam.chaseSlot, this.awayTeam.activeSlot, null, false);
         }

         Team nearer;
         Team farther;
         // The nearer team is judged by each team's chaseSlot squared distance to the ball. A
         // tie goes to the home team.
         if(this.homeTeam.chaseSlot.distance <= this.awayTeam.chaseSlot.distance) {
            nearer = this.homeTeam;
            farther = this.awayTeam;
         } else {
            nearer = this.awayTeam;
            farther = this.homeTeam;
         }

         int offX = Math.abs(nearer.chaseSlot.position.posX);
         int offY = Math.abs(nearer.chaseSlot.position.posY);
         int offZ = Math.abs(nearer.chaseSlot.position.posZ);
         int reachX;
         int reachY;
         int reachZ;
         // The reach box depends on the chase player's motion.vector.posZ. For -4 within 180 units
         // the X and Z reach become 160 plus a jump roll, made once and kept in
         // nearestCandidates[1] until a kick clears it; 150 gets 200 plus a roll kept in
         // nearer.nearest[0]; everything else 150. Example: roll 5 at 150 gives a 205-unit box.
         switch(nearer.chaseSlot.player.motion.vector.posZ) {
         case -4:
            if(offX < 180 && offY <= 180 && offZ <= 180) {
               if(this.nearestCandidates[1].player == null) {
                  this.nearestCandidates[1].player = nearer.chaseSlot.player;
                  this.nearestCandidates[1].index = this.skillRoll(nearer.chaseSlot.player.jumpSkill, nearer.chaseSlot.player.staminaSkill, nearer.chaseSlot.player.motion.speedLevel, 0);
               }

               reachX = 160 + this.nearestCandidates[1].index;
               reachY = 150;
               reachZ = 160 + this.nearestCandidates[1].index;
               break;
            }

            reachX = 150;
            reachY = 150;
            reachZ = 150;
            break;
         case 150:
            if(nearer.nearest[0].player == null) {
               nearer.nearest[0].player = nearer.chaseSlot.player;
               nearer.nearest[0].index = this.skillRoll(nearer.chaseSlot.player.jumpSkill, nearer.chaseSlot.player.staminaSkill, nearer.chaseSlot.player.motion.speedLevel, 0);
            }

            reachX = 200 + nearer.nearest[0].index;
            reachY = 200 + nearer.nearest[0].index;
            reachZ = 200 + nearer.nearest[0].index;
            break;
         default:
            reachX = 150;
            reachY = 150;
            reachZ = 150;
         }

         if(offX <= reachX && offY <= reachY && offZ <= reachZ) {
            switch(nearer.chaseSlot.player.motion.vector.posZ) {
            case -4: {
               // goalkeeper contact with the ball
               PlayerSprite keeper = nearer.keeper;
               PlayerSlot contact = nearer.chaseSlot;
               MatchCanvas match = Player.match;
               // A keeper who already has the last touch is skipped, so one ball cannot trigger a
               // save twice.
               if(keeper.player != null && keeper.player != match.ball.lastTouch) {
                  match.playSound(match.touchSound);
                  // The save bonus adds +2 for spin under 25 and -2 over 50, +4 for ball speed
                  // under 10 and +2 over 50, +2 for a contact offset under 50 and -2 over 100.
                  // Example: spin 10, speed 30, offset 40 gives 4.
                  int bonus = 0;
                  int spin;
                  if((spin = Math.abs(match.ball.params.offsetX) + Math.abs(match.ball.params.offsetY)) < 25) {
                     bonus += 2;
                  } else if(spin > 50) {
                     bonus -= 2;
                  }

                  int speed;
                  if((speed = Math.abs(match.ball.motion.vector.posX) + Math.abs(match.ball.motion.vector.posY)) < 10) {
                     bonus += 4;
                  } else if(speed > 50) {
                     bonus += 2;
                  } else if(speed > 100) {
                     bonus -= 2;
                  }

                  int offset;
                  if((offset = Math.abs(contact.position.posX) + (Math.abs(contact.position.posZ) >> 2)) < 50) {
                     bonus += 2;
                  } else if(offset > 100) {
                     bonus -= 2;
                  }

                  match.nearestCandidates[1].index = match.skillRoll(keeper.player.controlSkill, keeper.player.staminaSkill, keeper.player.motion.speedLevel, bonus);
                  // With bonus 4, skills 8 and speed level 5, the roll is 16 minus the dice: dice
                  // 3..9 give over 6 and call setupThrowIn outside a shoot-out (the ball is sent
                  // back in a shoot-out), 10..12 give 4..6 and send the ball back, and 13..18 flip
                  // X only.
                  if(match.nearestCandidates[1].index > 6) {
                     if((match.flags & 32) == 0) {
                        if(keeper.player.team == match.homeTeam) {
                           match.setPieces.setupThrowIn(match.ball, keeper.player.team, match.awayTeam);
                           // This break leaves the switch at once, so the repositioning and
                           // damping below apply only to saves that keep the ball in play.
                           break;
                        }

                        match.setPieces.setupThrowIn(match.ball, keeper.player.team, match.homeTeam);
                        break;
                     }

                     match.ball.motion.vector.posX = -match.ball.motion.vector.posX;
                     match.ball.motion.vector.posY = -match.ball.motion.vector.posY;
                     match.ball.motion.heading = Player.opposite(match.ball.motion.heading);
                  } else if(match.nearestCandidates[1].index > 3) {
                     match.ball.motion.vector.posX = -match.ball.motion.vector.posX;
                     match.ball.motion.vector.posY = -match.ball.motion.vector.posY;
                     match.ball.motion.heading = Player.opposite(match.ball.motion.heading);
                  } else {
                     match.ball.motion.vector.posX = -match.ball.motion.vector.posX;
                     // Headings are remapped with the X flip: 0 and 4 swap, 2 and 5 rise by two, 3
                     // and 7 drop by two, and 1 and 6 stay.
                     switch(match.ball.motion.heading) {
                     case 0:
                        match.ball.motion.heading = 4;
                        break;
                     case 2:
                     case 5:
                        match.ball.motion.heading += 2;
                        break;
                     case 3:
                     case 7:
                        match.ball.motion.heading -= 2;
                        break;
                     case 4:
                        match.ball.motion.heading = 0;
                        break;
                     default:
                        break;
                     }
                  }

                  // The ball is put 30 units from the keeper, on the +Y side for an isAway keeper
                  // and the -Y side otherwise.
                  if(keeper.player.team.isAway) {
                     match.ball.position.position.posY = keeper.player.pos.position.posY + 30;
                  } else {
                     match.ball.position.position.posY = keeper.player.pos.position.posY - 30;
                  }

                  // The last toucher becomes previousTouch, and the goalkeeper becomes lastTouch with
                  // no owner or tackler. playSound and the touch bookkeeping key off these fields.
                  match.ball.previousTouch = match.ball.lastTouch;
                  match.ball.lastTouch = keeper.player;
                  match.ball.tackler = null;
                  match.ball.owner = null;
                  directionVector(match.ball.motion.heading, Player.scratch);
                  // The push is the heading's unit step times 16: 48 on a straight heading, 32 on
                  // each axis diagonally. Each ball axis is halved first, so a vector of (6, 0)
                  // becomes (3, 0); with heading 4 its size 3 is below 48 and the ball takes (-48,
                  // 0).
                  int pushX = Player.scratch.posX << 4;
                  int pushY = Player.scratch.posY << 4;
                  if(Math.abs(match.ball.motion.vector.posX) >= 2) {
                     match.ball.motion.vector.posX -= match.ball.motion.vector.posX / 2;
                  }

                  if(Math.abs(match.ball.motion.vector.posY) >= 2) {
                     match.ball.motion.vector.posY -= match.ball.motion.vector.posY / 2;
                  }

                  if(Math.abs(match.ball.motion.vector.posX) + Math.abs(match.ball.motion.vector.posY) < Math.abs(pushX) + Math.abs(pushY)) {
                     match.ball.motion.vector.posX = pushX;
                     match.ball.motion.vector.posY = pushY;
                  }

                  // Vertical speed is halved, or zeroed once below 2, so a saved ball drops.
                  if(Math.abs(match.ball.motion.vector.posZ) >= 2) {
                     match.ball.motion.vector.posZ -= match.ball.motion.vector.posZ / 2;
                  } else {
                     match.ball.motion.vector.posZ = 0;
                  }

                  // Resets spin and bounce state, and keeper tick 0 with duration 1 starts the
                  // keeper's reaction.
                  match.ball.params.bounce = 1;
                  match.ball.params.damping = 2;
                  match.ball.params.bounceCount = 3;
                  match.ball.params.offsetX = 0;
                  match.ball.params.offsetY = 0;
                  match.ball.params.recoverTimer = 0;
                  keeper.player.tick = 0;
                  keeper.player.duration = 1;
               }
               break;
            }
            case -2:
               if((this.flags & 32) == 0) {
                  nearer.chaseSlot.player.throwIn();
               }
               break;
            case -1:
               if((this.flags & 32) == 0) {
                  nearer.chaseSlot.player.headBall();
               }
               break;
            // With the ball at the chase player's feet, an action bit still held at count 5 shoots
            // and a bit just released at a count under 5 calls kickOff; otherwise the player may
            // challenge or take the ball.
            case 0:
               if((this.flags & 32) == 0) {
                  if((nearer.input.current & 256) != 0 && nearer.input.count == 5) {
                     nearer.chaseSlot.player.shoot(false);
                     break;
                  }

                  if((nearer.input.current & 256) == 0 && (nearer.input.previous & 256) != 0 && nearer.input.count < 5) {
                     nearer.chaseSlot.player.kickOff(false);
                     break;
                  }

                  // A challenger must not already own the ball and must have duration 0. It must
                  // be within 144 units on X and Y. If the team's activeSlot player is also the
                  // ball's last toucher, it must wait for params.cooldown to reach 0.
                  if(nearer.chaseSlot.player != this.ball.owner && nearer.chaseSlot.player.duration == 0 && offX <= 144 && offY <= 144 && (nearer.activeSlot.player != this.ball.lastTouch || this.ball.params.recoverTimer <= 0)) {
                     // Against an owner from the other side, the strength roll is made here unless
                     // resolveProximity already stored this challenger earlier in the frame, in
                     // which case its stored score is reused. Any pending button press of the
                     // owner's side is wiped so the owner cannot kick mid-challenge.
                     if(this.ball.owner != null && this.ball.owner.team != nearer.chaseSlot.player.team) {
                        if(nearer.chaseSlot.player != this.nearestCandidates[0].player) {
                           int attack = this.skillRoll(nearer.chaseSlot.player.strengthSkill, nearer.chaseSlot.player.staminaSkill, nearer.chaseSlot.player.motion.speedLevel, 0);
                           int defence = this.skillRoll(this.ball.owner.strengthSkill, this.ball.owner.staminaSkill, this.ball.owner.motion.speedLevel, 0);
                           this.nearestCandidates[0].player = nearer.chaseSlot.player;
                           this.nearestCandidates[0].index = attack - defence;
                        }

                        if(this.ball.owner.team.input.count > 0) {
                           this.ball.owner.team.input.previous &= -257;
                           this.ball.owner.team.input.current &= -257;
                           this.ball.owner.team.input.count = 0;
                        }

                        // Every heading difference except exactly 4 (facing each other) affects
                        // the owner: a score above 5 knocks him down, otherwise he stands still.
                        // The duel memory is cleared afterwards either way, so the next contact
                        // rolls again.
                        switch(Math.abs(nearer.chaseSlot.player.motion.heading - this.ball.owner.motion.heading)) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                           if(this.nearestCandidates[0].index > 5) {
                              this.ball.owner.fall();
                              break;
                           }

                           this.ball.owner.standStill();
                           break;
                        default:
                           break;
                        }

                        this.nearestCandidates[0].player = null;
                        this.nearestCandidates[0].index = 0;
                     }

                     // Below 180 units in Z the challenger takes over activeSlot. Otherwise throwIn
                     // is called.
                     if(offZ < 180) {
                        nearer.activeSlot.player = nearer.chaseSlot.player;
                        nearer.activeSlot.position.posX = nearer.chaseSlot.position.posX;
                        nearer.activeSlot.position.posY = nearer.chaseSlot.position.posY;
                        nearer.activeSlot.position.posZ = nearer.chaseSlot.position.posZ;
                        nearer.activeSlot.distance = nearer.chaseSlot.distance;
                        nearer.activeSlot.player.markOpponent();
                        break;
                     }

                     nearer.chaseSlot.player.throwIn();
                  }
               }
               break;
            case 150:
               if((this.flags & 32) == 0) {
                  nearer.chaseSlot.player.dribble();
               }
               break;
            default:
               break;
            }
         } else if((nearer.input.current & 256) == 0 && (nearer.input.previous & 256) != 0 && nearer.input.count < 5 && this.ball.params.recoverTimer == 0 && nearer.chaseSlot.player != nearer.chaseSlot.player.team.keeper.player && (this.flags & 32) == 0) {
            if(nearer.chaseSlot.distance < 562500 && this.ball.position.position.posZ > 20) {
               nearer.chaseSlot.player.prepareShot();
            } else if(nearer.chaseSlot.distance < 1210000) {
               nearer.chaseSlot.player.clearBall();
            }
         }

         // The farther side gets the same check, so both sides can react to the ball in one frame.
         if((farther.input.current & 256) == 0 && (farther.input.previous & 256) != 0 && farther.input.count < 5 && this.ball.params.recoverTimer == 0 && farther.chaseSlot.player != farther.chaseSlot.player.team.keeper.player && (this.flags & 32) == 0) {
            if(farther.chaseSlot.distance < 562500 && this.ball.position.position.posZ >= 20) {
               farther.chaseSlot.player.prepareShot();
            } else if(farther.chaseSlot.distance < 1210000) {
               farther.chaseSlot.player.clearBall();
            }
         }

         // If any call above moved the state past 2, the active-slot bookkeeping below is skipped
         // for this frame.
         if(this.state > 2) {
            return;
         }

         // If the nearer side's active player is already its chase player, a computer side sends
         // him at the ball and copies the chase geometry into the active slot. Otherwise, if the
         // chase player owns the ball he becomes active; failing that, a side that is not loaded
         // sends its chase player to the ball, and a computer side drops its active player.
         if(nearer.activeSlot.player == nearer.chaseSlot.player) {
            if(nearer.controlMode == 1) {
               if(nearer.chaseSlot.player != this.ball.owner) {
                  nearer.chaseSlot.player.target.position.posX = this.ball.position.position.posX;
                  nearer.chaseSlot.player.target.position.posY = this.ball.position.position.posY;
               }

               nearer.activeSlot.position.posX = nearer.chaseSlot.position.posX;
               nearer.activeSlot.position.posY = nearer.chaseSlot.position.posY;
               nearer.activeSlot.position.posZ = nearer.chaseSlot.position.posZ;
               nearer.activeSlot.distance = nearer.chaseSlot.distance;
            }
         } else if(nearer.activeSlot.player == null && nearer.chaseSlot.player == this.ball.owner) {
            nearer.activeSlot.player = nearer.chaseSlot.player;
         } else if(!nearer.loaded) {
            if(nearer.controlMode == 1) {
               nearer.activeSlot.player = null;
            }

            nearer.chaseSlot.player.target.position.posX = this.ball.position.position.posX;
            nearer.chaseSlot.player.target.position.posY = this.ball.position.position.posY;
         }

         // A human-controlled farther side keeps its active player. A computer side keeps him only
         // when its chase player cannot intercept; when it can, or when the active player is
         // someone else and the side is not loaded, the chase player is sent to the ball.
         if(farther.activeSlot.player == farther.chaseSlot.player) {
            if(farther.controlMode != 1) {
               return;
            }

            if(!this.isInterceptable(farther.chaseSlot)) {
               farther.activeSlot.position.posX = farther.chaseSlot.position.posX;
               farther.activeSlot.position.posY = farther.chaseSlot.position.posY;
               farther.activeSlot.position.posZ = farther.chaseSlot.position.posZ;
               farther.activeSlot.distance = farther.chaseSlot.distance;
               return;
            }

            farther.activeSlot.player = null;
         } else {
            if(farther.loaded || !this.isInterceptable(farther.chaseSlot)) {
               return;
            }

            if(farther.controlMode == 1) {
               farther.activeSlot.player = null;
            }
         }

         farther.chaseSlot.player.target.position.posX = this.ball.position.position.posX;
         farther.chaseSlot.player.target.position.posY = this.ball.position.position.posY;
      }
   }

   /**
    * Three passes check home against home, away against away, then home against away. Only active
    * players within 1000 units of the ball on both axes take part, and a pair must be within 100
    * units on both axes. Tackles on an owner, duels with the owner and sideways separation are
    * settled here.
    */
   private void resolveProximity() {
      boolean inPlay = this.state <= 2 && (this.flags & 6) == 0;
      Team first = null;
      Team second = null;

      for(int pass = 0; pass < 3; ++pass) {
         switch(pass) {
         case 0:
            first = this.homeTeam;
            second = this.homeTeam;
            break;
         case 1:
            first = this.awayTeam;
            second = this.awayTeam;
            break;
         case 2:
            first = this.homeTeam;
            second = this.awayTeam;
            break;
         default:
            break;
         }

         for(int i = 0; i < 11; ++i) {
            Player player = first.players[i];
            distanceSquared(player.pos.position, this.ball.position.position, this.tmpVec, false);
            if(player.active && Math.abs(this.tmpVec.posX) <= 1000 && Math.abs(this.tmpVec.posY) <= 1000) {
               for(int j = 0; j < 11; ++j) {
                  Player other = second.players[j];
                  if(player != other && other.active) {
                     distanceSquared(player.pos.position, other.pos.position, this.tmpVec, false);
                     if(Math.abs(this.tmpVec.posX) <= 100 && Math.abs(this.tmpVec.posY) <= 100) {
                        // When either player has motion.vector.posZ -1 in live play, only the
                        // cross-team pass acts, and then only on the ball owner; the same-team
                        // passes do nothing more for that pair.
                        if(inPlay && (player.motion.vector.posZ == -1 || other.motion.vector.posZ == -1)) {
                           if(pass >= 2) {
                              if(player.motion.vector.posZ == -1) {
                                 if(other.motion.vector.posZ != -1 && other == this.ball.owner && player != this.nearestCandidates[0].player) {
                                    int penalty = headingPenalty(player.motion.heading, other.motion.heading);
                                    int score;
                                    // A score of 0 or more knocks the owner down. The referee then
                                    // whistles when referee.whistleChance beats randomInt(100), so
                                    // it works as a percent chance.
                                    if((score = this.skillRoll(player.strengthSkill, player.staminaSkill, player.motion.speedLevel, penalty)) >= 0) {
                                       other.standStill();
                                       other.fall();
                                       int roll = this.randomInt(100);
                                       if(this.referee.whistleChance > roll) {
                                          if(penalty == 0) {
                                             player.foulPoints += 3;
                                          } else {
                                             ++player.foulPoints;
                                          }

                                          this.playSound(this.whistleSound);
                                          this.setPieces.awardFoul(this.ball, second, first, player, other.pos.position.posX, other.pos.position.posY);
                                          // After a whistle inPlay is false, so later pairs in
                                          // this call skip tackles and duels but can still be
                                          // separated. The tackler is stored with his score
                                          // whatever the outcome, so he is not rolled again while
                                          // remembered.
                                          inPlay = false;
                                       }
                                    }

                                    this.nearestCandidates[0].player = player;
                                    this.nearestCandidates[0].index = score;
                                 }
                              } else if(player == this.ball.owner && other != this.nearestCandidates[0].player) {
                                 int penalty = headingPenalty(other.motion.heading, player.motion.heading);
                                 int score;
                                 if((score = this.skillRoll(other.strengthSkill, other.staminaSkill, other.motion.speedLevel, penalty)) >= 0) {
                                    player.standStill();
                                    player.fall();
                                    int roll = this.randomInt(100);
                                    if(this.referee.whistleChance > roll) {
                                       if(penalty == 0) {
                                          other.foulPoints += 3;
                                       } else {
                                          ++other.foulPoints;
                                       }

                                       this.playSound(this.whistleSound);
                                       this.setPieces.awardFoul(this.ball, first, second, other, player.pos.position.posX, player.pos.position.posY);
                                       inPlay = false;
                                    }
                                 }

                                 this.nearestCandidates[0].player = other;
                                 this.nearestCandidates[0].index = score;
                              }
                           }
                        } else if(inPlay && player == this.ball.owner) {
                           // The owner gets +10 while his side's action bit is held or was held
                           // last frame. If both face nearly the same way (difference 0, 1 or 7)
                           // and the owner wins, the challenger stands still and the memory is
                           // cleared; otherwise the challenger is stored with
                           // owner-minus-challenger, which resolveContacts reuses this frame.
                           if(other != this.nearestCandidates[0].player) {
                              int ownerScore;
                              if((player.team.input.previous & 256) == 0 && (player.team.input.current & 256) == 0) {
                                 ownerScore = this.skillRoll(player.strengthSkill, player.staminaSkill, player.motion.speedLevel, 0);
                              } else {
                                 ownerScore = this.skillRoll(player.strengthSkill, player.staminaSkill, player.motion.speedLevel, 10);
                              }

                              int otherScore = this.skillRoll(other.strengthSkill, other.staminaSkill, other.motion.speedLevel, 0);
                              switch(Math.abs(player.motion.heading - other.motion.heading)) {
                              case 0:
                              case 1:
                              case 7:
                                 if(ownerScore > otherScore) {
                                    this.nearestCandidates[0].player = null;
                                    this.nearestCandidates[0].index = 0;
                                    other.standStill();
                                    break;
                                 }

                                 this.nearestCandidates[0].player = other;
                                 this.nearestCandidates[0].index = ownerScore - otherScore;
                                 break;
                              default:
                                 this.nearestCandidates[0].player = other;
                                 this.nearestCandidates[0].index = ownerScore - otherScore;
                              }
                           }
                        } else if(inPlay && other == this.ball.owner) {
                           // The mirrored case, with the owner as the second player of the pair,
                           // follows the same rules.
                           if(player != this.nearestCandidates[0].player) {
                              int playerScore = this.skillRoll(player.strengthSkill, player.staminaSkill, player.motion.speedLevel, 0);
                              int ownerScore;
                              if((other.team.input.previous & 256) == 0 && (other.team.input.current & 256) == 0) {
                                 ownerScore = this.skillRoll(other.strengthSkill, other.staminaSkill, other.motion.speedLevel, 0);
                              } else {
                                 ownerScore = this.skillRoll(other.strengthSkill, other.staminaSkill, other.motion.speedLevel, 10);
                              }

                              switch(Math.abs(player.motion.heading - other.motion.heading)) {
                              case 0:
                              case 1:
                              case 7:
                                 if(ownerScore > playerScore) {
                                    this.nearestCandidates[0].player = null;
                                    this.nearestCandidates[0].index = 0;
                                    player.standStill();
                                    break;
                                 }

                                 this.nearestCandidates[0].player = player;
                                 this.nearestCandidates[0].index = ownerScore - playerScore;
                                 break;
                              default:
                                 this.nearestCandidates[0].player = player;
                                 this.nearestCandidates[0].index = ownerScore - playerScore;
                              }
                           }
                        } else if(player.motion.vector.posX == other.motion.vector.posX && player.motion.vector.posY == other.motion.vector.posY) {
                           // two players moving the same way overlap: push them apart sideways
                           int heading = player.motion.heading;
                           // tmpVec still holds other minus player, and the dot product tells
                           // which side of player's sideways axis other stands. Example: both at
                           // heading 0 give tmpDir (0, 3); with other at lower Y the dot is
                           // negative, so player moves 150 units towards +Y and other 150 towards
                           // -Y. Two stationary players also match, since both vectors are zero.
                           directionVector(heading > 1?heading - 2:heading + 6, this.tmpDir);
                           if(this.tmpVec.posX * this.tmpDir.posX + this.tmpVec.posY * this.tmpDir.posY < 0) {
                              player.pos.position.posX += 50 * this.tmpDir.posX;
                              player.pos.position.posY += 50 * this.tmpDir.posY;
                              directionVector(rotateDirection(player.motion.heading), this.tmpDir);
                              other.pos.position.posX += 50 * this.tmpDir.posX;
                              other.pos.position.posY += 50 * this.tmpDir.posY;
                           } else {
                              other.pos.position.posX += 50 * this.tmpDir.posX;
                              other.pos.position.posY += 50 * this.tmpDir.posY;
                              directionVector(rotateDirection(player.motion.heading), this.tmpDir);
                              player.pos.position.posX += 50 * this.tmpDir.posX;
                              player.pos.position.posY += 50 * this.tmpDir.posY;
                           }
                        }
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * When the ball crosses X 3958 or 5258 between frames and the crossing point lies near either
    * end of the pitch (Y 0..432 or 11856..12240), the ball is put on that line at the crossing and
    * given applyKick(4).
    */
   private void clampToGoalLine() {
      int lineX;
      int crossY;
      if(this.ball.prevX < 3958 && this.ball.position.position.posX >= 3958 || this.ball.prevX > 5258 && this.ball.position.position.posX <= 5258) {
         if(this.ball.position.position.posX > this.ball.prevX) {
            lineX = 3958;
         } else {
            lineX = 5258;
         }

         // Linear interpolation with rounding: dx/2 is added before dividing by dx. Example: from
         // (3900, 300) to (4000, 200) gives lineX 3958 and (5800 + 50) / 100 = 58, so crossY is
         // 242, which is inside the low band.
         crossY = this.ball.prevY - ((this.ball.prevX - lineX) * (this.ball.position.position.posY - this.ball.prevY) + (this.ball.position.position.posX - this.ball.prevX >> 1)) / (this.ball.position.position.posX - this.ball.prevX);
         if(this.ball.position.position.posY < 6144) {
            if(crossY + 48 >= 48 && crossY - 48 <= 384) {
               this.ball.position.position.posX = lineX;
               this.ball.position.position.posY = crossY;
               this.ball.applyKick(4);
            }
         } else if(crossY + 48 >= 11904 && crossY - 48 <= 12192) {
            this.ball.position.position.posX = lineX;
            this.ball.position.position.posY = crossY;
            this.ball.applyKick(4);
         }
      }

   }

   /**
    * Handles a ball lock point (lockX, lockY, lockZ all set) during live or replayed play: a ball
    * resting on it near the X band 3958..5258 gets an applyKick, a lock inside that band below 244
    * credits a score, a lock between X 384 and 8832 leads to a goal kick or corner, and anything
    * wider to a placed kick at a corner.
    */
   private void checkFouls() {
      Body spot = new Body();
      if(this.state <= 2 && (this.flags & 6) == 0) {
         if(this.ball.lockX != -1 && this.ball.lockY != -1 && this.ball.lockZ != -1) {
            if(this.ball.position.position.posX == this.ball.lockX && this.ball.position.position.posY == this.ball.lockY && this.ball.position.position.posZ == this.ball.lockZ) {
               // Rings around the box X 3958..5258, Z up to 244: inside the inner box X
               // 3978..5238, Z up to 224, applyKick(2) only within 48 of its edges; between the
               // two boxes applyKick(1); within 48 outside the outer box applyKick(3). Example:
               // lockX 3990 at Z 100 is in the inner box but 3942 is below 3978, so applyKick(2).
               if(this.ball.lockX + 48 > 3958 && this.ball.lockX - 48 < 5258 && this.ball.lockZ - 48 < 244) {
                  if(this.ball.lockX >= 3958 && this.ball.lockX <= 5258 && this.ball.lockZ <= 244) {
                     if(this.ball.lockX >= 3978 && this.ball.lockX <= 5238 && this.ball.lockZ <= 224) {
                        if(this.ball.lockX - 48 < 3978 || this.ball.lockX + 48 > 5238 || this.ball.lockZ + 48 > 224) {
                           this.ball.applyKick(2);
                        }
                     } else {
                        this.ball.applyKick(1);
                     }
                  } else {
                     this.ball.applyKick(3);
                  }
               }
            } else if(this.ball.lockX > 3958 && this.ball.lockX < 5258 && this.ball.lockZ < 244) {
               // Spin is cleared once a scoring lock is found, before the scoring side is chosen.
               this.ball.params.offsetX = 0;
               this.ball.params.offsetY = 0;
               if(this.state != 1) {
                  if((this.flags & 32) == 0) {
                     // In live play the ball's half picks the side credited: above Y 6144 the
                     // isAway side, below it the other. Example: home isAway with the ball at Y
                     // 11000 credits home. In a shoot-out the kicking team is credited instead.
                     if(this.ball.position.position.posY > 6144) {
                        if(this.homeTeam.isAway) {
                           this.replay.scoringTeam = this.homeTeam;
                        } else {
                           this.replay.scoringTeam = this.awayTeam;
                        }
                     } else if(this.homeTeam.isAway) {
                        this.replay.scoringTeam = this.awayTeam;
                     } else {
                        this.replay.scoringTeam = this.homeTeam;
                     }
                  } else {
                     this.replay.scoringTeam = this.setPieces.shootout.kickingTeam;
                  }

                  this.flags |= 2;
                  this.replay.phase = 60;
               } else {
                  // During a replay (state 1) a score starts the 60-frame review (flag 4) instead
                  // of the goal sequence, so replays never score again.
                  this.flags |= 4;
                  this.replay.phase = 60;
               }
            } else if(this.ball.lockX >= 384 && this.ball.lockX <= 8832) {
               // On the low half a last toucher from the side that is not isAway gives
               // setupGoalKick and an isAway one setupCornerKick; the high half is the mirror.
               this.clampToGoalLine();
               if(this.ball.position.position.posY < 6144) {
                  if(!this.ball.lastTouch.team.isAway) {
                     this.setPieces.setupGoalKick(this.ball, null, this.ball.lastTouch.team);
                  } else {
                     this.setPieces.setupCornerKick(this.ball, null, this.ball.lastTouch.team);
                  }
               } else if(this.ball.lastTouch.team.isAway) {
                  this.setPieces.setupGoalKick(this.ball, null, this.ball.lastTouch.team);
               } else {
                  this.setPieces.setupCornerKick(this.ball, null, this.ball.lastTouch.team);
               }
            } else {
               // A lock beyond a touchline snaps the restart to the nearest field corner: X 384 or
               // 8832, Y 384 or 11904 either side of the halfway line.
               if(this.ball.lockX < 384) {
                  spot.position.posX = 384;
               } else {
                  spot.position.posX = 8832;
               }

               if(this.ball.lockY < 6144) {
                  spot.position.posY = 384;
               } else {
                  spot.position.posY = 11904;
               }

               this.setPieces.setupPlacedKick(this.ball, null, this.ball.lastTouch.team, spot.position.posX, spot.position.posY);
            }

            // A player still holding the ball when it is restarted is made to pass it away.
            if(this.ball.owner != null) {
               this.ball.owner.pass();
               return;
            }
         } else if((this.ball.position.position.posX < 384 || this.ball.position.position.posX > 8832) && this.ball.position.position.posX != this.ball.prevX) {
            // Without a lock, a ball past X 384 or 8832 that moved on X restarts from where it
            // crossed that line; X 4608 decides which line, and the moved-on-X test keeps the
            // division below from dividing by zero.
            int lineX;
            if(this.ball.position.position.posX < 4608) {
               lineX = 384;
            } else {
               lineX = 8832;
            }

            int crossY = this.ball.prevY - ((this.ball.prevX - lineX) * (this.ball.position.position.posY - this.ball.prevY) + (this.ball.position.position.posX - this.ball.prevX >> 1)) / (this.ball.position.position.posX - this.ball.prevX);
            spot.position.posX = lineX;
            spot.position.posY = crossY;
            this.setPieces.setupPlacedKick(this.ball, null, this.ball.lastTouch.team, spot.position.posX, spot.position.posY);
            if(this.ball.owner != null) {
               this.ball.owner.pass();
            }
         }

         return;
      }

      // Outside live play a set lock still gets the goal-line clamp.
      if(this.ball.lockX != -1 && this.ball.lockY != -1 && this.ball.lockZ != -1) {
         this.clampToGoalLine();
      }

   }

   private void moveTeams() {
      // Index 0 is left out; each goalkeeper moves through the team's keeper below. The
      // ball-control player is driven by dispatchTeamAction instead.
      for(int index = 1; index < 11; ++index) {
         Player player = this.homeTeam.players[index];
         // saveMotion runs for every listed player, even inactive ones and the active one, before
         // anyone moves.
         player.saveMotion();
         if(player != this.homeTeam.activeSlot.player && player.active) {
            // A set target is walked to; otherwise the player falls back to moveToBall.
            if(player.target.position.posX != -1 && player.target.position.posY != -1) {
               player.updateMovement(player.speedSkill);
            } else {
               player.moveToBall(player.speedSkill);
            }
         }

         player = this.awayTeam.players[index];
         player.saveMotion();
         if(player != this.awayTeam.activeSlot.player && player.active) {
            if(player.target.position.posX != -1 && player.target.position.posY != -1) {
               player.updateMovement(player.speedSkill);
            } else {
               player.moveToBall(player.speedSkill);
            }
         }
      }

      PlayerSprite keeper = this.homeTeam.keeper;
      keeper.player.saveMotion();
      if(keeper.player != this.homeTeam.activeSlot.player) {
         keeper.steer(keeper.player.speedSkill);
      }

      keeper = this.awayTeam.keeper;
      keeper.player.saveMotion();
      if(keeper.player != this.awayTeam.activeSlot.player) {
         keeper.steer(keeper.player.speedSkill);
      }

   }

   /**
    * Decides whether a period may end now: never during the goal or replay sequences, always for a
    * stopped ball.
    */
   private boolean isPlayOpen() {
      if((this.flags & 6) != 0) {
         return false;
      } else if(this.ball.motion.vector.posX == 0 && this.ball.motion.vector.posY == 0 && this.ball.motion.vector.posZ == 0) {
         return true;
      } else if(this.ball.position.cell.column != 0 && this.ball.position.cell.column != 4 || this.ball.position.cell.row <= 0 || this.ball.position.cell.row >= 6) {
         // A moving ball counts as open in rows 2..4 anywhere, and in rows 1..5 of columns 0 and
         // 4. Example: column 2 row 1 returns false, column 0 row 3 returns true.
         return this.ball.position.cell.row > 1 && this.ball.position.cell.row < 5;
      } else {
         return true;
      }
   }

   /**
    * Pads single digits: minute 7 gives "07:00", minute 45 "45:00".
    */
   private void formatClock() {
      if(this.minute < 10) {
         this.clockText = new StringBuffer().append("0").append(Integer.toString(this.minute)).append(":00").toString();
      } else {
         this.clockText = new StringBuffer().append(Integer.toString(this.minute)).append(":00").toString();
      }

   }

   /**
    * Replays one recorded frame with the same update order as live play, feeding the sides their
    * recorded keys instead of live input. Flag 2 restores the recorded start first; flag 4 marks
    * the review after the replay has run out.
    */
   private void tickGame() {
      if((this.flags & 2) != 0) {
         this.flags &= -3;
         this.replay.restore();
      }

      // During the review the frame counter holds still while phase counts down; at 0 playIntro
      // ends the review and this frame does nothing more.
      if((this.flags & 4) != 0) {
         --this.replay.phase;
         if(this.replay.phase == 0) {
            this.replay.playIntro();
            this.flags &= -5;
            return;
         }
      } else {
         // Otherwise the frame advances modulo 100, and every 10 frames count flips between 0 and
         // 1, which blinks the "R" in render.
         ReplayRecorder recorder = this.replay;
         ++recorder.frame;
         if(recorder.frame == 100) {
            recorder.frame = 0;
         }

         ++recorder.elapsed;
         if(recorder.elapsed == 10) {
            recorder.elapsed = 0;
            if(recorder.count == 0) {
               recorder.count = 1;
            } else {
               recorder.count = 0;
            }
         }
      }

      if((this.flags & 32) == 0) {
         ++this.matchTicks;
         final int ticksPerSecond = 20;
         int newMinute;
         // Same clock arithmetic as in run, without period whistles or formatClock, so the clock
         // text is not redrawn with a new minute here.
         if((newMinute = this.matchTicks * 10 / ticksPerSecond / this.ticksPerMinute) != this.minute) {
            this.minute = newMinute;
            if(this.half < 1) {
               // The first half counts from minute 0 and later periods from minute 30, in steps of
               // 8 minutes. Minute 40 gives 5 here, and minute 70 gives 5 in the else branch.
               // skillRoll subtracts this from stamina, so the same stamina counts for less as the
               // clock runs.
               this.stoppageMinutes = this.minute >> 3;
            } else {
               this.stoppageMinutes = this.minute - 30 >> 3;
            }
         }
      }

      this.moveTeams();
      // dir is -1 so each side is steered by its recorded keys for this frame.
      this.dispatchTeamAction(this.homeTeam, -1, this.replay.homeHistory.keys[this.replay.frame]);
      this.dispatchTeamAction(this.awayTeam, -1, this.replay.awayHistory.keys[this.replay.frame]);
      this.ball.update(this.homeTeam, this.awayTeam, this.wind.posX, this.wind.posY);
      this.camera.pan.mode = this.ball.motion.heading;
      this.camera.pan.target = this.ball.position.position;
      this.camera.update();
      this.resolveProximity();
      this.resolveContacts();
      this.checkFouls();
      // Slow motion adds 100 ms on top of the normal frame delay.
      if((this.flags & 128) != 0) {
         try {
            Thread.sleep(100L);
         } catch (Exception e) {
            ;
         }
      }

      // When the recording runs out, slow motion ends and a 60-frame review starts, offering AGAIN
      // in render.
      if(!this.replay.canRewind()) {
         this.flags &= -129;
         if((this.flags & 4) == 0) {
            this.flags |= 4;
            this.replay.phase = 60;
         }
      }

   }

   /**
    * Fills a box 2 pixels larger on every side (one more in width) behind the text. Example: text
    * width 30 and char height 8 give a 35 by 12 box at (x-2, y-2).
    */
   private void drawLabel(Graphics graphics, String text, int x, int y, int background, int style) {
      graphics.setColor(background);
      graphics.fillRect(x - 2, y - 2, this.font.stringWidth(text) + 4 + 1, this.font.getCharHeight() + 4);
      this.font.drawText(graphics, text, x, y, this.textColor);
   }

   /**
    * Clock at the top left and the last toucher's label right-aligned on the same row, both half a
    * character height in from the edges.
    */
   private void drawClock(Graphics graphics) {
      int margin = this.font.getCharHeight() >> 1;
      int x = margin;
      int y = this.font.getCharHeight() >> 1;
      this.font.drawText(graphics, this.clockText, x, y, this.textColor);
      if(this.ball.lastTouch != null) {
         int labelX = this.getWidth() - this.font.stringWidth(this.ball.lastTouch.label) - margin;
         this.font.drawText(graphics, this.ball.lastTouch.label, labelX, y, this.textColor);
      }

   }

   /**
    * Scorers are listed upwards from two character heights above the bottom, home in the left half
    * and away in the right. The side with fewer goals starts higher by the goal gap, so with one
    * line per goal both lists end on the same row, and the scoreline goes one line above that.
    */
   private void drawScoreList(Graphics graphics) {
      StringBuffer buffer = new StringBuffer(128);
      int lineHeight = this.font.getCharHeight() + 1;
      int width = this.getWidth();
      int padding = this.font.stringWidth(" ") >> 1;
      // Example: home 2, away 1. Away starts one line up and ends two lines up after its entry;
      // home ends two lines up after its two, and the scoreline sits three lines up.
      int homeY = this.getHeight() - (this.font.getCharHeight() << 1);
      if(this.homeTeam.goals < this.awayTeam.goals) {
         homeY -= lineHeight * (this.awayTeam.goals - this.homeTeam.goals);
      }

      for(int index = 0; index < this.homeTeam.eventCount; ++index) {
         PlayerStats entry = this.homeTeam.events[index];
         if(entry.type <= 3) {
            Player scorer;
            // Entries of type 2 are shown under the scoring side but named from the other team,
            // with "(O)". Entries of type 3 get "(P)", and those above 3 are skipped. The minute
            // is hidden in a penalty shoot-out (flag 1024).
            if(entry.type != 2) {
               scorer = this.homeTeam.findPlayer(entry.number);
            } else {
               scorer = this.awayTeam.findPlayer(entry.number);
            }

            if(scorer != null) {
               buffer.setLength(0);
               buffer.append(scorer.label);
               if((this.flags & 1024) == 0) {
                  buffer.append(" ");
                  buffer.append(entry.minute);
               }

               if(entry.type == 2) {
                  buffer.append(" (O)");
               } else if(entry.type == 3) {
                  buffer.append(" (P)");
               }

               String line = buffer.toString();
               int x = this.font.alignedX(line, 0, padding, width >> 1, 2);
               homeY -= lineHeight;
               this.font.drawText(graphics, line, x, homeY, this.textColor);
            }
         }
      }

      int awayY = this.getHeight() - (this.font.getCharHeight() << 1);
      if(this.awayTeam.goals < this.homeTeam.goals) {
         awayY -= lineHeight * (this.homeTeam.goals - this.awayTeam.goals);
      }

      for(int index = 0; index < this.awayTeam.eventCount; ++index) {
         PlayerStats entry = this.awayTeam.events[index];
         if(entry.type <= 3) {
            Player scorer;
            if(entry.type != 2) {
               scorer = this.awayTeam.findPlayer(entry.number);
            } else {
               scorer = this.homeTeam.findPlayer(entry.number);
            }

            if(scorer != null) {
               buffer.setLength(0);
               buffer.append(scorer.label);
               if((this.flags & 1024) == 0) {
                  buffer.append(" ");
                  buffer.append(entry.minute);
               }

               if(entry.type == 2) {
                  buffer.append(" (O)");
               } else if(entry.type == 3) {
                  buffer.append(" (P)");
               }

               String line = buffer.toString();
               int x = this.font.alignedX(line, width >> 1, padding, width, 0);
               awayY -= lineHeight;
               this.font.drawText(graphics, line, x, awayY, this.textColor);
            }
         }
      }

      buffer.setLength(0);
      buffer.append(this.homeTeam.name);
      buffer.append(" ");
      buffer.append(this.homeTeam.goals);
      String homeLine = buffer.toString();
      int homeX = this.font.alignedX(homeLine, 0, padding, width >> 1, 2);
      // The scoreline row follows the away list's top, which matches the home list only when each
      // side's entries equal its goals.
      int scoreY = awayY - lineHeight;
      this.font.drawText(graphics, homeLine, homeX, scoreY, this.textColor);
      buffer.setLength(0);
      buffer.append(this.awayTeam.goals);
      buffer.append(" ");
      buffer.append(this.awayTeam.name);
      String awayLine = buffer.toString();
      int awayX = this.font.alignedX(awayLine, width >> 1, padding, width, 0);
      this.font.drawText(graphics, awayLine, awayX, scoreY, this.textColor);
   }

   /**
    * PAUSE (flag 512) wins over CONTINUE (flag 256); both sit at the bottom right.
    */
   private void drawPauseHint(Graphics graphics) {
      int margin;
      if((this.flags & 512) != 0) {
         margin = this.font.getCharHeight() >> 1;
         this.drawLabel(graphics, "PAUSE (#)", this.getWidth() - margin - 1 - this.font.stringWidth("PAUSE (#)"), this.getHeight() - this.font.getCharHeight() - (this.font.getCharHeight() >> 1), 32768, 2);
      } else if((this.flags & 256) != 0) {
         margin = this.font.getCharHeight() >> 1;
         this.drawLabel(graphics, "CONTINUE (#)", this.getWidth() - margin - 1 - this.font.stringWidth("CONTINUE (#)"), this.getHeight() - this.font.getCharHeight() - (this.font.getCharHeight() >> 1), 32768, 2);
      }

   }

   /**
    * Draws back to front: pitch, layers 32 and 33, a ball held behind its owner, outfield players,
    * keepers, the active players, the referee, the ball at normal height, layers 30 and 31, a high
    * ball, then the overlay, and flushes once.
    */
   private void render(Graphics graphics) {
      this.camera.paint(graphics);

      int index;
      // Layers 32 and 33 are drawn under the players and 30 and 31 over them, so camera.sprites needs
      // at least 34 entries.
      for(index = 32; index < 34; ++index) {
         this.camera.sprites[index].draw(graphics, this.camera);
      }

      boolean ballBehind;
      boolean ballHigh;
      // A held ball is drawn first (behind the owner) when the owner is at motion.vector.posZ -4
      // on the side that is not isAway, or faces headings 1 to 3, which point towards -Y.
      if(this.ball.owner != null) {
         if(this.ball.owner.motion.vector.posZ == -4) {
            ballBehind = !this.ball.owner.team.isAway;
         } else {
            ballBehind = this.ball.owner.motion.heading > 0 && this.ball.owner.motion.heading < 4;
         }

         ballHigh = false;
      } else {
         ballBehind = false;
         // A loose ball above 244 is drawn after layers 30 and 31 so it shows over them.
         ballHigh = this.ball.position.position.posZ > 244;
      }

      if(ballBehind) {
         this.ball.draw(graphics);
      }

      Player player;
      // Active players are skipped here and drawn after the keepers, so the controlled player is
      // on top.
      for(index = 1; index < 11; ++index) {
         player = this.homeTeam.players[index];
         if(player.active && player != this.homeTeam.activeSlot.player) {
            player.draw(graphics);
         }

         player = this.awayTeam.players[index];
         if(player.active && player != this.awayTeam.activeSlot.player) {
            player.draw(graphics);
         }
      }

      this.homeTeam.keeper.draw(graphics);
      this.awayTeam.keeper.draw(graphics);
      // The active player is drawn only when he is not the keeper, who has been drawn just above.
      if(this.homeTeam.activeSlot.player != null && this.homeTeam.activeSlot.player != this.homeTeam.keeper.player) {
         this.homeTeam.activeSlot.player.draw(graphics);
      }

      if(this.awayTeam.activeSlot.player != null && this.awayTeam.activeSlot.player != this.awayTeam.keeper.player) {
         this.awayTeam.activeSlot.player.draw(graphics);
      }

      // referee sprite
      Referee referee = this.referee;
      Camera camera = referee.game.camera;
      // The referee figure is drawn only in states 13 and 14 and during a shoot-out.
      if(referee.game.state == 13 || referee.game.state == 14 || (referee.game.flags & 32) != 0) {
         int frameWidth = referee.refereeImage.getWidth() / 4;
         int frameHeight = referee.refereeImage.getHeight();
         // The strip has four frames across; world coordinates become screen pixels by dividing by
         // cellSize and subtracting the window origin, and the frame is centred there. Frames
         // wholly off-screen are not drawn.
         int x = referee.figure.pos.position.posX / referee.game.cellSize - camera.window.x - frameWidth / 2;
         int y = referee.figure.pos.position.posY / referee.game.cellSize - camera.window.y - frameHeight / 2;
         if(x + frameWidth > 0 && y + frameHeight > 0 && x < camera.screen.width && y < camera.screen.height) {
            Image image;
            int frame;
            // motion.vector.posZ -6 shows frame 3 or 2 and -5 frame 1 or 0, depending on whether
            // the target player is in the half below Y 6144. Any other value draws the walking
            // figure from playerImage: heading 0..7, or 8 plus heading when phase is not 0.
            switch(referee.figure.motion.vector.posZ) {
            case -6:
               image = referee.refereeImage;
               if(referee.game.setPieces.targetPlayer.pos.position.posY < 6144) {
                  frame = 3;
                  break;
               }

               frame = 2;
               break;
            case -5:
               image = referee.refereeImage;
               if(referee.game.setPieces.targetPlayer.pos.position.posY < 6144) {
                  frame = 1;
                  break;
               }

               frame = 0;
               break;
            default:
               image = referee.playerImage;
               if(referee.figure.phase == 0) {
                  frame = referee.figure.motion.heading;
                  break;
               }

               frame = 8 + referee.figure.motion.heading;
            }

            ImageRegion.drawRegion(graphics, image, frame * frameWidth, 0, frameWidth, frameHeight, x, y);
         }
      }

      if(!ballBehind && !ballHigh) {
         this.ball.draw(graphics);
      }

      for(index = 30; index < 32; ++index) {
         this.camera.sprites[index].draw(graphics, this.camera);
      }

      if(ballHigh) {
         this.ball.draw(graphics);
      }

      // screenMode 3 draws the statistics page in place of the clock; modes 4 and 5 draw labels
      // only.
      switch(this.screenMode) {
      case 1:
         this.drawClock(graphics);
         this.drawPauseHint(graphics);
         break;
      case 2:
         this.drawClock(graphics);
         this.drawScoreList(graphics);
         this.drawPauseHint(graphics);
         break;
      case 3: {
         StringBuffer buffer = new StringBuffer(128);
         int lineHeight = this.font.getCharHeight() + 1;
         int width = this.getWidth();
         this.font.stringWidth(" ");
         buffer.append(this.homeTeam.name);
         buffer.append(" ");
         buffer.append(this.awayTeam.name);
         String line = buffer.toString();
         int x = this.font.alignedX(line, 0, 0, width, 1);
         int y = (this.getHeight() >> 1) - 5 * this.font.getCharHeight();
         this.font.drawText(graphics, line, x, y, this.textColor);
         buffer.setLength(0);
         buffer.append(this.homeTeam.goals);
         buffer.append(" GOALS ");
         buffer.append(this.awayTeam.goals);
         line = buffer.toString();
         x = this.font.alignedX(line, 0, 0, width, 1);
         y += lineHeight;
         this.font.drawText(graphics, line, x, y, this.textColor);
         buffer.setLength(0);
         buffer.append(this.homeTeam.shots);
         buffer.append(" SHOTS ");
         buffer.append(this.awayTeam.shots);
         line = buffer.toString();
         x = this.font.alignedX(line, 0, 0, width, 1);
         y += lineHeight;
         this.font.drawText(graphics, line, x, y, this.textColor);
         buffer.setLength(0);
         buffer.append(this.homeTeam.onTarget);
         buffer.append(" ON TARGET ");
         buffer.append(this.awayTeam.onTarget);
         line = buffer.toString();
         x = this.font.alignedX(line, 0, 0, width, 1);
         y += lineHeight;
         this.font.drawText(graphics, line, x, y, this.textColor);
         // Math.max keeps the divisor at least 1, so with no possession counted the page shows 0
         // and 100.
         int possession = this.homeTeam.possession * 100 / Math.max(this.homeTeam.possession + this.awayTeam.possession, 1);
         buffer.setLength(0);
         buffer.append(possession);
         buffer.append(" POSSESSION ");
         buffer.append(100 - possession);
         line = buffer.toString();
         x = this.font.alignedX(line, 0, 0, width, 1);
         y += lineHeight;
         this.font.drawText(graphics, line, x, y, this.textColor);
         buffer.setLength(0);
         buffer.append(this.homeTeam.freeKicks);
         buffer.append(" FREE KICKS ");
         buffer.append(this.awayTeam.freeKicks);
         line = buffer.toString();
         x = this.font.alignedX(line, 0, 0, width, 1);
         y += lineHeight;
         this.font.drawText(graphics, line, x, y, this.textColor);
         buffer.setLength(0);
         buffer.append(this.homeTeam.corners);
         buffer.append(" CORNERS ");
         buffer.append(this.awayTeam.corners);
         line = buffer.toString();
         x = this.font.alignedX(line, 0, 0, width, 1);
         y += lineHeight;
         this.font.drawText(graphics, line, x, y, this.textColor);
         buffer.setLength(0);
         buffer.append(this.homeTeam.penalties);
         buffer.append(" PENALTIES ");
         buffer.append(this.awayTeam.penalties);
         line = buffer.toString();
         x = this.font.alignedX(line, 0, 0, width, 1);
         y += lineHeight;
         this.font.drawText(graphics, line, x, y, this.textColor);
         buffer.setLength(0);
         buffer.append(this.homeTeam.warnings);
         buffer.append(" WARNINGS ");
         buffer.append(this.awayTeam.warnings);
         line = buffer.toString();
         x = this.font.alignedX(line, 0, 0, width, 1);
         y += lineHeight;
         this.font.drawText(graphics, line, x, y, this.textColor);
         buffer.setLength(0);
         buffer.append(this.homeTeam.sendOffs);
         buffer.append(" SENDOFFS ");
         buffer.append(this.awayTeam.sendOffs);
         line = buffer.toString();
         x = this.font.alignedX(line, 0, 0, width, 1);
         // The last row is drawn one line below y without moving y on.
         this.font.drawText(graphics, line, x, y + lineHeight, this.textColor);
         this.drawPauseHint(graphics);
         break;
      }
      case 4: {
         int margin = this.font.getCharHeight() >> 1;
         // count flips every 10 frames in tickGame, so the "R" blinks twice a second at 20 frames.
         if(this.replay.count == 1) {
            this.drawLabel(graphics, "R", this.getWidth() - margin - 1 - this.font.stringWidth("R"), this.font.getCharHeight() >> 1, 16384, 2);
         }

         int hintY = this.getHeight() - this.font.getCharHeight() - (this.font.getCharHeight() >> 1);
         // After the replay ends (flag 4) only AGAIN is offered; before that SKIP and a SLOW or
         // NORMAL toggle depending on flag 128.
         if((this.flags & 4) != 0) {
            this.drawLabel(graphics, "AGAIN (#)", this.getWidth() - margin - 1 - this.font.stringWidth("AGAIN (#)"), hintY, 32768, 2);
            break;
         }

         this.drawLabel(graphics, "SKIP (*)", margin, hintY, 32768, 2);
         if((this.flags & 128) != 0) {
            this.drawLabel(graphics, "NORMAL (#)", this.getWidth() - margin - 1 - this.font.stringWidth("NORMAL (#)"), hintY, 32768, 2);
            break;
         }

         this.drawLabel(graphics, "SLOW (#)", this.getWidth() - margin - 1 - this.font.stringWidth("SLOW (#)"), hintY, 32768, 2);
         break;
      }
      case 5:
         this.drawLabel(graphics, "GOAL!", (this.getWidth() >> 1) - (this.font.stringWidth("GOAL!") >> 1), (this.getHeight() >> 1) - (this.font.getCharHeight() >> 1), 16384, 2);
         break;
      default:
         break;
      }

      this.flushGraphics();
   }

   /**
    * Body of the match thread. It sets up the first kick-off or penalty, shows the match screen,
    * then loops once per frame until stopThread or a newer startThread replaces the thread.
    */
   public final void run() {
      Graphics graphics = this.getGraphics();
      // A penalties-only match (flag 1024) starts with the shoot-out, the first side picked by
      // randomBelow.
      if((this.flags & 1024) != 0) {
         if(this.squadScreen.randomBelow(2) == 0) {
            this.setPieces.nextPenalty(this.ball, this.homeTeam);
         } else {
            this.setPieces.nextPenalty(this.ball, this.awayTeam);
         }
      } else {
         this.setPieces.setupKickOff(this.homeTeam, this.awayTeam);
      }

      this.formatClock();
      this.squadScreen.showMatch(true);
      // The canvas size is pushed through again now that startMatch has set cellSize, so the
      // camera's scaled view matches it.
      this.sizeChanged(this.getWidth(), this.getHeight());
      Thread current = Thread.currentThread();

      while(current == this.thread) {
         long frameStart = System.currentTimeMillis();
         switch(this.state) {
         case 1:
            this.tickGame();
            this.render(graphics);
            break;
         case 2: {
            // Input is read once per frame from the human side's scheme and passed to both sides
            // below.
            int input = this.readInput(this.humanTeam.controlMode, this.humanTeam.input);
            step: {
               // Flag 2 is the goal sequence: at phase 60 the GOAL! banner shows and the moment is
               // recorded, at 50 the buzz stops and a cheer plays unless a side is loaded, and
               // play runs on while phase counts down, 60 frames or 3 seconds.
               if((this.flags & 2) != 0) {
                  if(this.replay.phase == 60) {
                     this.screenMode = 5;
                     this.replay.record();
                  } else if(this.replay.phase == 50) {
                     this.playBuzz(false);
                     if(!this.homeTeam.loaded && !this.awayTeam.loaded) {
                        this.playSound(this.cheerSound);
                     }
                  }

                  // At 0 a replay starts when enabled; flag 2 is still set, so the first tickGame
                  // restores the recorded start.
                  --this.replay.phase;
                  if(this.replay.phase <= 0) {
                     if(this.replay.enabled) {
                        this.state = 1;
                        break step;
                     }

                     this.replay.playIntro();
                     break step;
                  }
               } else {
                  this.replay.record();
               }

               // Flag 32 freezes the clock and runs the shoot-out countdown instead. When the
               // countdown reaches 0, nextPenalty takes over.
               if((this.flags & 32) == 0) {
                  ++this.matchTicks;
                  final int ticksPerSecond = 20;
                  int newMinute;
                  // Example: ticksPerMinute 66 makes each game minute 132 frames, so minute 45
                  // comes at frame 5940, about 297 seconds at 20 frames a second.
                  if((newMinute = this.matchTicks * 10 / ticksPerSecond / this.ticksPerMinute) != this.minute) {
                     this.minute = newMinute;
                     this.formatClock();
                     // Period ends are checked only when the minute changes; if isPlayOpen is
                     // false then, the period runs on to the next minute change. The argument
                     // order of setupRestart swaps with activeTeam.
                     switch(this.half) {
                     case 0:
                        if(this.minute >= 45 && this.isPlayOpen()) {
                           this.playSound(this.whistle2Sound);
                           this.playBuzz(false);
                           if(this.activeTeam == this.homeTeam) {
                              this.setPieces.setupRestart(this.ball, this.awayTeam, this.homeTeam, 2);
                           } else {
                              this.setPieces.setupRestart(this.ball, this.homeTeam, this.awayTeam, 2);
                           }

                           this.formatClock();
                           break step;
                        }
                        break;
                     case 1:
                        if(this.minute >= 90 && this.isPlayOpen()) {
                           this.playSound(this.whistle2Sound);
                           this.playBuzz(false);
                           // Extra time (flag 16) is played only if the scores are level at 90.
                           if((this.flags & 16) != 0 && this.homeTeam.goals == this.awayTeam.goals) {
                              if(this.activeTeam == this.homeTeam) {
                                 this.setPieces.setupRestart(this.ball, this.homeTeam, this.awayTeam, 4);
                              } else {
                                 this.setPieces.setupRestart(this.ball, this.awayTeam, this.homeTeam, 4);
                              }

                              this.formatClock();
                              break step;
                           }

                           // At 90 without extra time, or with scores that are not level, the
                           // match goes to full time.
                           this.setPieces.setupFullTime();
                           break step;
                        }
                        break;
                     case 2:
                        if(this.minute >= 105 && this.isPlayOpen()) {
                           this.playSound(this.whistle2Sound);
                           this.playBuzz(false);
                           if(this.activeTeam == this.homeTeam) {
                              this.setPieces.setupRestart(this.ball, this.awayTeam, this.homeTeam, 5);
                           } else {
                              this.setPieces.setupRestart(this.ball, this.homeTeam, this.awayTeam, 5);
                           }

                           this.formatClock();
                           break step;
                        }
                        break;
                     case 3:
                        if(this.minute >= 120 && this.isPlayOpen()) {
                           this.playSound(this.whistle2Sound);
                           this.playBuzz(false);
                           // Level after 120 minutes leads to a shoot-out whose first side comes
                           // from randomBelow.
                           if(this.homeTeam.goals == this.awayTeam.goals) {
                              if(this.squadScreen.randomBelow(2) == 0) {
                                 this.setPieces.nextPenalty(this.ball, this.homeTeam);
                              } else {
                                 this.setPieces.nextPenalty(this.ball, this.awayTeam);
                              }

                              this.formatClock();
                              break step;
                           }

                           this.setPieces.setupFullTime();
                           break step;
                        }
                        break;
                     default:
                        break;
                     }

                     // Only reached when no period ended this minute, since ending a period leaves
                     // the step block.
                     if(this.half < 1) {
                        this.stoppageMinutes = this.minute >> 3;
                     } else {
                        this.stoppageMinutes = this.minute - 30 >> 3;
                     }
                  }

                  // possession grows by one per live tick for the last toucher's side. The stats page
                  // turns it into percentages: 300 against 100 shows 75 and 25.
                  if(this.ball.lastTouch != null) {
                     ++this.ball.lastTouch.team.possession;
                  }
               } else {
                  // While flag 32 is set the clock stands still and the shoot-out countdown runs
                  // instead.
                  --this.setPieces.shootout.countdown;
                  if(this.setPieces.shootout.countdown == 0) {
                     this.setPieces.nextPenalty(this.ball, null);
                     break step;
                  }
               }

               // Same update order as tickGame: movement, actions, ball, camera, then proximity,
               // contacts and ball lock.
               this.moveTeams();
               this.dispatchTeamAction(this.homeTeam, input, -1);
               this.dispatchTeamAction(this.awayTeam, input, -1);
               this.ball.update(this.homeTeam, this.awayTeam, this.wind.posX, this.wind.posY);
               this.camera.pan.mode = this.ball.motion.heading;
               this.camera.pan.target = this.ball.position.position;
               this.camera.update();
               this.resolveProximity();
               this.resolveContacts();
               this.checkFouls();
               // When replay.flags is 1, frame 40 starts the goal sequence credited to homeTeam.
               if(this.replay.flags == 1 && this.replay.frame == 40) {
                  this.replay.scoringTeam = this.homeTeam;
                  this.flags |= 2;
                  this.replay.phase = 60;
               }
            }

            // The frame is drawn even when the step block was left early.
            this.render(graphics);
            break;
         }
         case 3:
         case 4:
         case 5:
         case 6:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 15:
         case 16:
         case 17: {
            // Set pieces keep ball and camera moving and contacts resolving, but never run
            // checkFouls; states 16 and 17 also skip resolveProximity.
            this.ball.update(this.homeTeam, this.awayTeam, this.wind.posX, this.wind.posY);
            this.camera.pan.mode = this.ball.motion.heading;
            this.camera.pan.target = this.ball.position.position;
            this.camera.update();
            if(this.state != 16 && this.state != 17) {
               this.resolveProximity();
            }

            this.resolveContacts();
            pieces: {
               switch(this.setPieces.phase) {
               case 1: {
                  // Phase 1 calls resetPieces every frame until both keepers settle, and except in
                  // states 11 and 15 it allows pausing (flag 512).
                  this.setPieces.resetPieces(this.camera, this.ball, this.homeTeam, this.awayTeam);
                  if(this.state != 11 && this.state != 15) {
                     this.flags |= 512;
                  }

                  boolean settled = true;

                  int side;
                  // A keeper still busy (advanceTick returning true) keeps the phase waiting.
                  for(side = 0; side < 2; ++side) {
                     Player keeper = side == 0?this.homeTeam.keeper.player:this.awayTeam.keeper.player;
                     if(keeper.advanceTick()) {
                        settled = false;
                     }
                  }

                  if(settled) {
                     for(side = 0; side < 2; ++side) {
                        Player keeper = side == 0?this.homeTeam.keeper.player:this.awayTeam.keeper.player;
                        // Keeper targets: state 12 uses X 4608 with Y 459 or 11829 outside a
                        // shoot-out; in a shoot-out the kicking side's keeper goes to (2304, 384)
                        // and the other to (4608, 459). States other than 16 use Y 659 or 11629.
                        if(this.state == 12) {
                           if((this.flags & 32) == 0) {
                              keeper.target.position.posX = 4608;
                              if(keeper.team.isAway) {
                                 keeper.target.position.posY = 459;
                              } else {
                                 keeper.target.position.posY = 11829;
                              }
                           } else if(keeper.team == this.setPieces.shootout.kickingTeam) {
                              keeper.target.position.posX = 2304;
                              keeper.target.position.posY = 384;
                           } else {
                              keeper.target.position.posX = 4608;
                              keeper.target.position.posY = 459;
                           }
                        } else if(this.state != 16) {
                           keeper.target.position.posX = 4608;
                           if(keeper.team.isAway) {
                              keeper.target.position.posY = 659;
                           } else {
                              keeper.target.position.posY = 11629;
                           }
                        }

                        Player.toCell(keeper.target.position.posX, keeper.target.position.posY, keeper.target.cell);
                     }

                     // This break reaches the code after the switch in the same frame, as phase 2
                     // does; the not-settled path skips it.
                     this.setPieces.phase = 2;
                     break;
                  }

                  PlayController.allPlayersIdle(this.homeTeam, this.awayTeam, 1);
                  break pieces;
               }
               case 2:
                  break;
               case 3: {
                  boolean ready = true;
                  Player taker;
                  // The taker walks to the spot at speed 10; once stopped he faces
                  // setPieces.direction and takes ownership of the ball.
                  if((taker = this.setPieces.targetPlayer).target.position.posX != -1 && taker.target.position.posY != -1) {
                     taker.updateMovement(10);
                     if(taker.motion.vector.posX == 0 && taker.motion.vector.posY == 0) {
                        taker.motion.heading = this.setPieces.direction;
                        this.ball.owner = this.setPieces.targetPlayer;
                        this.setPieces.targetPos.posX = -1;
                        this.setPieces.targetPos.posY = -1;
                     } else {
                        ready = false;
                     }
                  }

                  if(ready) {
                     // The timer then counts down before phase 4 opens: 30 frames set when the
                     // taker was chosen, or the values state 15 set.
                     if(this.setPieces.timer > 0) {
                        --this.setPieces.timer;
                        ready = false;
                     }

                     if(ready) {
                        Control input;
                        (input = this.setPieces.actingTeam.input).current = 0;
                        input.previous = 0;
                        input.count = 0;
                        input.kick = 0;
                        // Both sides' input counters are cleared so a button held before the
                        // restart cannot fire the kick.
                        this.setPieces.phase = 4;
                        this.screenMode = 1;
                        taker.team.activeSlot.player = taker;
                        if(input != taker.team.input) {
                           taker.team.input.current = 0;
                           taker.team.input.previous = 0;
                           taker.team.input.count = 0;
                           taker.team.input.kick = 0;
                        }

                        // A computer taker waits 30 more frames before kicking; the whistle sounds
                        // only in states 3 and 12.
                        if(this.setPieces.actingTeam.controlMode == 1) {
                           this.setPieces.timer = 30;
                        }

                        if(this.state == 3 || this.state == 12) {
                           this.playSound(this.whistleSound);
                        }
                     }
                  }
                  break pieces;
               }
               case 4: {
                  if(this.state == 15) {
                     PlayController.allPlayersIdle(this.homeTeam, this.awayTeam, 1);
                  }

                  // Phase 4 lets the taker aim, then kick.
                  if(this.setPieces.timer > 0) {
                     --this.setPieces.timer;
                     break pieces;
                  }

                  Player taker = this.setPieces.targetPlayer;
                  Control input = this.setPieces.targetPlayer.team.input;
                  int previousDirection = taker.motion.heading;
                  // A computer taker chooses a heading; a human one aims with live keys, and -1
                  // keeps the old heading.
                  if(taker.team.controlMode == 1) {
                     taker.motion.heading = taker.chooseDirection(false);
                  } else {
                     taker.motion.heading = taker.applyInput(input, true, this.readInput(this.humanTeam.controlMode, input));
                     if(taker.motion.heading == -1) {
                        taker.motion.heading = previousDirection;
                     }
                  }

                  boolean kicked = false;
                  // setPieces.frame is a bit mask of allowed headings: with mask 5 only headings 0
                  // and 2 are accepted, and any other choice reverts to the previous heading.
                  if((1 << taker.motion.heading & this.setPieces.frame) != 0) {
                     if(taker.motion.heading != previousDirection) {
                        this.camera.pan.mode = taker.motion.heading;
                        int heading = taker.motion.heading;
                        // On a new heading the taker stands behind the ball on the opposite side:
                        // heading 0 puts him 90 units towards -X, a diagonal 60 on each axis. His
                        // vector is then zeroed so he stays put.
                        directionVector(heading > 3?heading - 4:heading + 4, taker.motion.vector);
                        taker.pos.position.posX = this.ball.position.position.posX + taker.motion.vector.posX * 30;
                        taker.pos.position.posY = this.ball.position.position.posY + taker.motion.vector.posY * 30;
                        taker.motion.vector.posX = 0;
                        taker.motion.vector.posY = 0;
                     }

                     // A press held to count 5 shoots, and a release before that calls kickOff, as
                     // in open play.
                     if((input.current & 256) != 0 && input.count == 5) {
                        taker.shoot(true);
                        kicked = true;
                     } else if((input.current & 256) == 0 && (input.previous & 256) != 0) {
                        taker.kickOff(true);
                        kicked = true;
                     }
                  } else {
                     taker.motion.heading = previousDirection;
                  }

                  if(kicked) {
                     if(this.state == 12) {
                        this.flags |= 72;
                     }

                     // After the kick play goes live: duel and save memories, both sides' input
                     // and every active player's target are cleared, chase and active players are
                     // picked again, the replay starts afresh and pausing is switched off.
                     this.state = 2;
                     this.nearestCandidates[0].player = null;
                     this.nearestCandidates[0].index = 0;
                     this.nearestCandidates[1].player = null;
                     this.nearestCandidates[1].index = 0;
                     this.homeTeam.input.previous = 0;
                     this.homeTeam.input.current = 0;
                     this.homeTeam.input.count = 0;
                     this.homeTeam.input.kick = 0;
                     this.homeTeam.nearest[0].player = null;
                     this.homeTeam.nearest[0].index = 0;
                     this.homeTeam.nearest[1].player = null;
                     this.homeTeam.nearest[1].index = 0;
                     this.awayTeam.input.previous = 0;
                     this.awayTeam.input.current = 0;
                     this.awayTeam.input.count = 0;
                     this.awayTeam.input.kick = 0;
                     this.awayTeam.nearest[0].player = null;
                     this.awayTeam.nearest[0].index = 0;
                     this.awayTeam.nearest[1].player = null;
                     this.awayTeam.nearest[1].index = 0;

                     for(int index = 0; index < 11; ++index) {
                        Player player = this.homeTeam.players[index];
                        if(player.active) {
                           player.target.position.posX = -1;
                           player.target.position.posY = -1;
                           player.target.cell.column = -1;
                           player.target.cell.row = -1;
                        }

                        player = this.awayTeam.players[index];
                        if(player.active) {
                           player.target.position.posX = -1;
                           player.target.position.posY = -1;
                           player.target.cell.column = -1;
                           player.target.cell.row = -1;
                        }
                     }

                     if(this.homeTeam.controlMode == 1) {
                        this.pickNearest(this.homeTeam, this.ball.position, this.homeTeam.chaseSlot, null, null, false);
                     } else {
                        this.pickNearest(this.homeTeam, this.ball.position, this.homeTeam.chaseSlot, this.homeTeam.activeSlot, null, false);
                     }

                     if(this.awayTeam.controlMode == 1) {
                        this.pickNearest(this.awayTeam, this.ball.position, this.awayTeam.chaseSlot, null, null, false);
                     } else {
                        this.pickNearest(this.awayTeam, this.ball.position, this.awayTeam.chaseSlot, this.awayTeam.activeSlot, null, false);
                     }

                     this.ball.target.position.posX = -1;
                     this.ball.target.position.posY = -1;
                     this.replay.reset();
                     this.flags &= -513;
                  }
                  break pieces;
               }
               case 8:
                  if((this.flags & 256) == 0) {
                     this.flags |= 256;
                  }
                  break pieces;
               default:
                  break pieces;
               }

               // In state 15 the acting side's keeper becomes the taker with the ball 90 units in
               // front of him, facing +Y when isAway and -Y otherwise.
               if(this.state == 15) {
                  Player keeper = this.setPieces.actingTeam.keeper.player;
                  this.setPieces.targetPlayer = keeper;
                  this.setPieces.phase = 3;
                  this.ball.position.position.posX = keeper.pos.position.posX;
                  if(this.setPieces.actingTeam.isAway) {
                     this.ball.position.position.posY = keeper.pos.position.posY + 90;
                     keeper.motion.heading = 6;
                  } else {
                     this.ball.position.position.posY = keeper.pos.position.posY - 90;
                     keeper.motion.heading = 2;
                  }

                  if(keeper.pos.position.posX != keeper.target.position.posX || keeper.pos.position.posY != keeper.target.position.posY) {
                     keeper.target.position.posX = keeper.pos.position.posX;
                     keeper.target.position.posY = keeper.pos.position.posY;
                     Player.toCell(keeper.target.position.posX, keeper.target.position.posY, keeper.target.cell);
                  }

                  // A computer side in the lead waits 30 frames, 1.5 seconds, before the keeper
                  // kicks; any other case waits 10.
                  if(this.setPieces.actingTeam.controlMode == 1) {
                     if(this.setPieces.actingTeam == this.homeTeam) {
                        if(this.homeTeam.goals > this.awayTeam.goals) {
                           this.setPieces.timer = 30;
                        } else {
                           this.setPieces.timer = 10;
                        }
                     } else if(this.awayTeam.goals > this.homeTeam.goals) {
                        this.setPieces.timer = 30;
                     } else {
                        this.setPieces.timer = 10;
                     }
                  } else {
                     this.setPieces.timer = 10;
                  }
               } else {
                  // check idleness as if the ball were already on its restart spot
                  this.pendingBallSpot.position.posX = this.ball.position.position.posX;
                  this.pendingBallSpot.position.posY = this.ball.position.position.posY;
                  this.ball.position.position.posX = this.ball.target.position.posX;
                  this.ball.position.position.posY = this.ball.target.position.posY;
                  boolean idle = PlayController.allPlayersIdle(this.homeTeam, this.awayTeam, 0);
                  this.ball.position.position.posX = this.pendingBallSpot.position.posX;
                  this.ball.position.position.posY = this.pendingBallSpot.position.posY;
                  // The timer holds off the restart; once it has run out, states 10 and 11 step
                  // the overlay from clock to scorers to statistics, 60 frames each.
                  if(this.setPieces.timer > 0) {
                     --this.setPieces.timer;
                     idle = false;
                  } else if(this.state == 10 || this.state == 11) {
                     if(this.screenMode == 1) {
                        this.screenMode = 2;
                        this.setPieces.timer = 60;
                        idle = false;
                     } else if(this.screenMode == 2) {
                        this.screenMode = 3;
                        this.setPieces.timer = 60;
                        idle = false;
                     }
                  }

                  // In state 11, idle players with the statistics page showing move to phase 8,
                  // which offers CONTINUE; other states go back to the clock overlay.
                  if(idle && this.screenMode == 3) {
                     if(this.state == 11) {
                        this.setPieces.phase = 8;
                        break pieces;
                     }

                     this.screenMode = 1;
                  }

                  // Stationary players face +Y when isAway and -Y otherwise; when all are idle the
                  // restart is set up.
                  if(this.state == 16) {
                     for(int index = 0; index < 11; ++index) {
                        Player player = this.homeTeam.players[index];
                        if(player.motion.vector.posX == 0 && player.motion.vector.posY == 0) {
                           if(player.team.isAway) {
                              player.motion.heading = 6;
                           } else {
                              player.motion.heading = 2;
                           }
                        }

                        player = this.awayTeam.players[index];
                        if(player.motion.vector.posX == 0 && player.motion.vector.posY == 0) {
                           if(player.team.isAway) {
                              player.motion.heading = 6;
                           } else {
                              player.motion.heading = 2;
                           }
                        }
                     }

                     if(idle) {
                        if(this.activeTeam == this.homeTeam) {
                           this.setPieces.setupRestart(this.ball, this.homeTeam, this.awayTeam, 1);
                           break pieces;
                        }

                        this.setPieces.setupRestart(this.ball, this.awayTeam, this.homeTeam, 1);
                        break pieces;
                     }
                  } else if(this.state == 8) {
                     if(this.setPieces.actingTeam == this.homeTeam) {
                        for(int index = 1; index < this.awayTeam.players.length; ++index) {
                           // Each frame, every away or home outfield player at speed level 5 and frame
                           // 0 has a randomBelow(2) chance to tackle.
                           if(this.squadScreen.randomBelow(2) == 0 && this.awayTeam.players[index].motion.speedLevel == 5 && this.awayTeam.players[index].frame == 0) {
                              this.awayTeam.players[index].tackle();
                           }
                        }
                     } else {
                        for(int index = 1; index < this.homeTeam.players.length; ++index) {
                           if(this.squadScreen.randomBelow(2) == 0 && this.homeTeam.players[index].motion.speedLevel == 5 && this.homeTeam.players[index].frame == 0) {
                              this.homeTeam.players[index].tackle();
                           }
                        }
                     }
                  }

                  // When all players are idle, states 8 and 10 become state 3 (state 10 first lets
                  // the computer side pick its team unless loaded), the ball is put on its restart
                  // spot and dead, and phase 3 starts with the taker walking to
                  // setPieces.targetPos.
                  if(idle) {
                     if(this.state == 8 || this.state == 10) {
                        if(this.state == 10) {
                           Team cpuTeam;
                           if(this.homeTeam.controlMode == 1) {
                              cpuTeam = this.homeTeam;
                           } else {
                              cpuTeam = this.awayTeam;
                           }

                           if(!cpuTeam.loaded) {
                              this.squadScreen.autoPickTeam(cpuTeam);
                           }
                        }

                        this.state = 3;
                     }

                     if(this.state == 3) {
                        this.playBuzz(true);
                     }

                     this.ball.previousTouch = this.ball.lastTouch;
                     this.ball.lastTouch = null;
                     this.ball.motion.vector.posX = 0;
                     this.ball.motion.vector.posY = 0;
                     this.ball.motion.vector.posZ = 0;
                     this.ball.params.bounce = 1;
                     this.ball.params.offsetX = 0;
                     this.ball.params.offsetY = 0;
                     this.ball.position.position.posX = this.ball.target.position.posX;
                     this.ball.position.position.posY = this.ball.target.position.posY;
                     Control input;
                     (input = this.setPieces.actingTeam.input).current = 0;
                     input.previous = 0;
                     input.count = 0;
                     input.kick = 0;
                     this.screenMode = 2;
                     this.setPieces.phase = 3;
                     // Outside a shoot-out the taker is the acting side's active player nearest
                     // the restart spot, found with pendingBallSpot as the slot.
                     if((this.flags & 32) == 0) {
                        this.setPieces.targetPlayer = this.pickNearest(this.setPieces.actingTeam, this.ball.position, this.pendingBallSpot, null, null, false);
                     } else {
                        this.setPieces.targetPlayer = this.setPieces.shootout.taker;
                     }

                     this.setPieces.targetPlayer.target.position.posX = this.setPieces.targetPos.posX;
                     this.setPieces.targetPlayer.target.position.posY = this.setPieces.targetPos.posY;
                     this.setPieces.timer = 30;
                  }
               }
            }

            this.render(graphics);
            break;
         }
         // The pause screen paints only the pitch, scorers and labels; nothing moves while paused.
         case 7: {
            int width = this.getWidth();
            this.camera.paint(graphics);
            this.drawScoreList(graphics);
            int margin = this.font.getCharHeight() >> 1;
            this.drawLabel(graphics, "PAUSED", (width >> 1) - (this.font.stringWidth("PAUSED") >> 1), (this.getHeight() >> 1) - (this.font.getCharHeight() >> 1), 16384, 2);
            this.drawLabel(graphics, "MENU (*)", margin, this.getHeight() - this.font.getCharHeight() - (this.font.getCharHeight() >> 1), 32768, 2);
            this.drawLabel(graphics, "CONTINUE (#)", this.getWidth() - margin - 1 - this.font.stringWidth("CONTINUE (#)"), this.getHeight() - this.font.getCharHeight() - (this.font.getCharHeight() >> 1), 32768, 2);
            this.flushGraphics();
            break;
         }
         // States 13 and 14 walk the referee to the target player, hold a card pose, and in state
         // 14 walk the player off before a free kick is awarded. The camera follows the target
         // player instead of the ball.
         case 13:
         case 14: {
            this.ball.update(this.homeTeam, this.awayTeam, this.wind.posX, this.wind.posY);
            this.camera.pan.mode = -1;
            this.camera.pan.target = this.setPieces.targetPlayer.pos.position;
            this.camera.update();
            this.resolveProximity();
            this.resolveContacts();
            this.checkFouls();
            Player referee = this.referee.figure;
            boolean settled;
            // The referee is settled only with no target left and advanceTick returning false.
            if(referee.target.position.posX != -1 && referee.target.position.posY != -1) {
               referee.updateMovement(10);
               settled = false;
            } else if(!referee.advanceTick()) {
               settled = true;
            } else {
               settled = false;
            }

            // Every active player must finish his tick and walk; the target player does not walk
            // to his own target until phase 7.
            for(int index = 0; index < 11; ++index) {
               Player player;
               if((player = this.homeTeam.players[index]).active) {
                  if(player.advanceTick()) {
                     settled = false;
                  } else if(player.target.position.posX != -1 && player.target.position.posY != -1 && (player != this.setPieces.targetPlayer || this.setPieces.phase > 6)) {
                     player.updateMovement(10);
                     settled = false;
                  }

                  // In phase 5 the referee heads to the target player's X, 300 units on the
                  // halfway-line side of him, and is re-aimed whenever he is off that X or more
                  // than 300 units away on Y.
                  if(player == this.setPieces.targetPlayer && this.setPieces.phase == 5 && (referee.pos.position.posX != player.pos.position.posX || Math.abs(referee.pos.position.posY - player.pos.position.posY) > 300)) {
                     referee.target.position.posX = player.pos.position.posX;
                     if(player.pos.position.posY < 6144) {
                        referee.target.position.posY = player.pos.position.posY + 300;
                     } else {
                        referee.target.position.posY = player.pos.position.posY - 300;
                     }
                  }
               }

               if((player = this.awayTeam.players[index]).active) {
                  if(player.advanceTick()) {
                     settled = false;
                  } else if(player.target.position.posX != -1 && player.target.position.posY != -1 && (player != this.setPieces.targetPlayer || this.setPieces.phase > 6)) {
                     player.updateMovement(10);
                     settled = false;
                  }

                  if(player == this.setPieces.targetPlayer && this.setPieces.phase == 5 && (referee.pos.position.posX != player.pos.position.posX || Math.abs(referee.pos.position.posY - player.pos.position.posY) > 300)) {
                     referee.target.position.posX = player.pos.position.posX;
                     if(player.pos.position.posY < 6144) {
                        referee.target.position.posY = player.pos.position.posY + 300;
                     } else {
                        referee.target.position.posY = player.pos.position.posY - 300;
                     }
                  }
               }
            }

            // Any remaining timer keeps the phase waiting.
            if(this.setPieces.timer > 0) {
               --this.setPieces.timer;
               settled = false;
            }

            if(settled) {
               switch(this.setPieces.phase) {
               // Phase 5 to 6: the referee stops in pose -5 (state 13) or -6 (state 14), which
               // render draws as the card frames, and every active player turns to face him; phase
               // 6 then lasts at least 60 frames.
               case 5:
                  this.setPieces.phase = 6;
                  this.setPieces.timer = 60;
                  referee.motion.vector.posX = 0;
                  referee.motion.vector.posY = 0;
                  if(this.state == 13) {
                     referee.motion.vector.posZ = -5;
                  } else {
                     referee.motion.vector.posZ = -6;
                  }

                  referee.motion.speedLevel = 0;
                  referee.tick = 0;
                  referee.duration = 45;

                  for(int index = 0; index < 11; ++index) {
                     Player player;
                     int facing;
                     if((player = this.homeTeam.players[index]).active && (facing = directionBetween(player.pos.position.posX, player.pos.position.posY, referee.pos.position.posX, referee.pos.position.posY, 0, 0)) != -1) {
                        player.motion.heading = facing;
                     }

                     if((player = this.awayTeam.players[index]).active && (facing = directionBetween(player.pos.position.posX, player.pos.position.posY, referee.pos.position.posX, referee.pos.position.posY, 0, 0)) != -1) {
                        player.motion.heading = facing;
                     }
                  }
                  break;
               case 6:
                  this.setPieces.phase = 7;
                  this.setPieces.timer = 0;
                  if(this.state == 14) {
                     Player sentOff = this.setPieces.targetPlayer;
                     // In state 14 the target player walks to X -150, past the X 0 edge, at Y 5994
                     // or 6294, 150 units from the halfway line on his own side of it.
                     sentOff.target.position.posX = -150;
                     if(sentOff.pos.position.posY < 6144) {
                        sentOff.target.position.posY = 5994;
                        break;
                     }

                     sentOff.target.position.posY = 6294;
                  }
                  break;
               // Phase 7 to 8 sends the referee to X 4608, 300 units past the visible window;
               // window coordinates are pixels, so they are scaled by cellSize to world units.
               case 7:
                  this.setPieces.phase = 8;
                  this.setPieces.timer = 0;
                  referee.target.position.posX = 4608;
                  if(this.setPieces.targetPlayer.pos.position.posY < 6144) {
                     referee.target.position.posY = (this.camera.window.y + this.camera.window.height) * this.cellSize + 300;
                     break;
                  }

                  referee.target.position.posY = this.camera.window.y * this.cellSize - 300;
                  break;
               // In state 14 the player is deactivated once everyone has settled, which drops him
               // from drawing, movement and contacts.
               case 8:
                  if(this.state == 14) {
                     this.setPieces.targetPlayer.active = false;
                  }

                  // Awards the free kick through awardFoul, with actingTeam in the slot where
                  // resolveProximity passes the tackling side, at setPieces.targetPos.
                  if(this.setPieces.actingTeam == this.homeTeam) {
                     this.setPieces.awardFoul(this.ball, this.awayTeam, this.setPieces.actingTeam, null, this.setPieces.targetPos.posX, this.setPieces.targetPos.posY);
                     break;
                  }

                  this.setPieces.awardFoul(this.ball, this.homeTeam, this.setPieces.actingTeam, null, this.setPieces.targetPos.posX, this.setPieces.targetPos.posY);
                  break;
               default:
                  break;
               }
            }

            this.render(graphics);
            break;
         }
         default:
            break;
         }

         // Sleeps for what is left of frameDelay; a frame that ran longer is not made up. Example:
         // a 18 ms frame sleeps 32 ms.
         int elapsed;
         if((elapsed = (int)(System.currentTimeMillis() - frameStart)) < this.frameDelay) {
            try {
               Thread.sleep((long)(this.frameDelay - elapsed));
            } catch (Exception e) {
               ;
            }
         }
      }

      // The loop has ended, so the looping buzz is stopped.
      this.playBuzz(false);
   }
}
