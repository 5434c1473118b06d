/*
 * Holds one side of the match: 11 starters, 5 substitutes, a keeper sprite built on `players[0]`,
 * match statistics, up to 10 events and a 350-byte tactics table. `load` must come after the kit
 * colours and `formationId` are set. It loads the two sprite sheets, reads the formation's tactics
 * file, recolours both sheets, zeroes the statistics, resets every player and makes `players[10]`
 * the active one. `findPlayer` finds a player by shirt number among starters, then substitutes.
 */
package com.gartalin.esoccer.match;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Team {
    private MatchCanvas game;

    public final Player[] players;
    public final Player[] subs;
    /**
     * Built on `players[0]`, the first starter.
     */
    public PlayerSprite keeper;
    public int teamIndex;
    public String name;
    public int formationId;
    public boolean loaded;
    /**
     * Filled by `load` from the tactics file for `formationId`.
     */
    public byte[] tacticsData;
    /**
     * `Ball.update` uses this to decide which team is credited with a shot at each end.
     */
    public boolean isAway;
    public int controlMode;
    public int primaryColor;
    public int secondaryColor;
    public int accentColor;
    public int keeperColor;
    public int goals;
    /**
     * `shots` and `onTarget` are counted by `Ball.update` when the ball crosses an end line;
     * `load` resets them to zero.
     */
    public int shots;
    public int onTarget;
    public int corners;
    public int possession;
    public int freeKicks;
    public int penalties;
    public int warnings;
    public int sendOffs;
    /**
     * Sprite sheets holding 16 frames side by side; `frameWidth` is a sixteenth of `sheet1`'s
     * width.
     */
    public Image sheet1;
    public Image sheet2;
    public int frameWidth;
    public int frameHeight;
    public Control input;
    public final PlayerSlot activeSlot;
    public final PlayerSlot chaseSlot;
    public final FrameSlot[] nearest;
    /**
     * Number of entries used in `events`, which has room for 10.
     */
    public int eventCount;

    public PlayerStats[] events;


    //methods
    public Team(MatchCanvas g) {
        int index = 0;
        this.teamIndex = 0;
        this.name = null;
        this.formationId = 0;
        this.loaded = false;
        this.tacticsData = new byte[350];
        this.isAway = false;
        this.controlMode = 0;
        this.primaryColor = 0;
        this.secondaryColor = 0;
        this.accentColor = 0;
        this.keeperColor = 0;
        this.goals = 0;
        this.shots = 0;
        this.onTarget = 0;
        this.corners = 0;
        this.possession = 0;
        this.freeKicks = 0;
        this.penalties = 0;
        this.warnings = 0;
        this.sendOffs = 0;
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.activeSlot = new PlayerSlot();
        this.chaseSlot = new PlayerSlot();
        this.eventCount = 0;

        this.game = g;

        this.players = new Player[11];
        this.subs = new Player[5];
        this.input = new Control();

        while (index < 11) {
            this.players[index] = new Player(this);
            ++index;
        }

        index = 0;

        while (index < 5) {
            this.subs[index] = new Player(this);
            ++index;
        }

        this.nearest = new FrameSlot[2];
        index = 0;

        while (index < 2) {
            this.nearest[index] = new FrameSlot();
            ++index;
        }

        // Wraps the first starter, so whoever is placed in `players[0]` is drawn with this sprite.
        this.keeper = new PlayerSprite(this.players[0]);

        this.events = new PlayerStats[10];
    }

    /**
     * Returns a new image with pixels replaced by exact RGB key colour: 0x0000FF becomes
     * `colorBlue`, 0x00FF00 becomes `colorGreen`, 0xFF0000 becomes `colorRed` and 0xFFFF00 becomes
     * `colorYellow`. Every other pixel, including its alpha, is unchanged.
     */
    public static Image recolorImage(Image source, int colorRed, int colorBlue, int colorGreen, int colorYellow) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] buffer = new int[w * h];
        source.getRGB(buffer, 0, w, 0, 0, w, h);

        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                int pixel = buffer[y * w + x];
                // Alpha is masked off, so a key colour matches at any transparency.
                switch (pixel & 0xFFFFFF) {
                    case 255:
                        // Subtracting 0x1000000 turns a 24-bit colour into an opaque one. For
                        // example, 0x00112233 becomes 0xFF112233.
                        buffer[y * w + x] = colorBlue - 16777216;
                        break;
                    case 65280:
                        buffer[y * w + x] = colorGreen - 16777216;
                        break;
                    case 16711680:
                        buffer[y * w + x] = colorRed - 16777216;
                        break;
                    case 16776960:
                        buffer[y * w + x] = colorYellow - 16777216;
                        break;
                    default:
                        break;
                }
            }
        }

        // `true` keeps the per-pixel alpha of the buffer.
        return Image.createRGBImage(buffer, w, h, true);
    }

    /**
     * Loads the team's sprites from folder "/<id>" and its tactics, then starts the match
     * statistics from zero.
     */
    public final void load(int folderId) {
        String folder = new StringBuffer().append("/").append(new Integer(folderId).toString()).toString();
        this.sheet1 = this.game.squadScreen.loadImage(new StringBuffer().append(folder).append("/gfx-sprites-player1.png").toString());
        this.sheet2 = this.game.squadScreen.loadImage(new StringBuffer().append(folder).append("/gfx-sprites-player2.png").toString());
        // One frame is a sixteenth of the sheet width and the full sheet height.
        frameWidth = this.sheet1.getWidth() / 16;
        frameHeight = this.sheet1.getHeight();

        try {
            InputStream in;
            String s;

            // Formation 1 to 8 picks the matching file; any other value loads the 4-4-2 table.
            switch (formationId) {
                case 1:
                    s = "/tactics/433.tac";
                    break;
                case 2:
                    s = "/tactics/343.tac";
                    break;
                case 3:
                    s = "/tactics/424.tac";
                    break;
                case 4:
                    s = "/tactics/532.tac";
                    break;
                case 5:
                    s = "/tactics/451.tac";
                    break;
                case 6:
                    s = "/tactics/523.tac";
                    break;
                case 7:
                    s = "/tactics/352.tac";
                    break;
                case 8:
                    s = "/tactics/541.tac";
                    break;
                default:
                    s = "/tactics/442.tac";
                    break;
            }

            in = this.getClass().getResourceAsStream(s);

            // Any exception in opening or reading the tactics file is printed and `load` carries
            // on, with `tacticsData` left as it was.
            in.read(this.tacticsData);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int playerIdx = 0;

        while (playerIdx < 2) {
            if (playerIdx == 0) {
                // Kit colours map to key colours in this order: `primaryColor` replaces red,
                // `secondaryColor` blue, `accentColor` green and `keeperColor` yellow. Both sheets
                // use the same mapping.
                this.sheet1 = recolorImage(this.sheet1, this.primaryColor, this.secondaryColor, this.accentColor, this.keeperColor);
            } else {
                this.sheet2 = recolorImage(this.sheet2, this.primaryColor, this.secondaryColor, this.accentColor, this.keeperColor);
            }

            ++playerIdx;
        }

        this.goals = 0;
        this.shots = 0;
        this.onTarget = 0;
        this.corners = 0;
        this.possession = 0;
        this.freeKicks = 0;
        this.penalties = 0;
        this.warnings = 0;
        this.sendOffs = 0;
        this.eventCount = 0;

        int p;

        // Each starter and each substitute is reset after the statistics are cleared.
        for (p = 0; p < 11; ++p) {
            this.players[p].reset();
        }

        p = 0;

        while (p < 5) {
            this.subs[p].reset();
            ++p;
        }

        // The last starter, `players[10]`, starts as the active player.
        this.activeSlot.player = this.players[10];
    }

    /**
     * Returns the first starter with this shirt number, else the first substitute with it, else
     * null. With duplicate numbers the starter wins.
     */
    public final Player findPlayer(int playerId) {
        Player result = null;
        int i = 0;

        while (i < 11) {
            if (this.players[i].number == playerId) {
                result = this.players[i];
                break;
            }

            ++i;
        }

        if (result == null) {
            for (int j = 0; j < 5; ++j) {
                if (this.subs[j].number == playerId) {
                    return this.subs[j];
                }
            }

            return result;
        }

        return result;
    }
}
