/*
 * Builds and scrolls the match view of a pitch 9216 world units wide and 12288 high. load fills a
 * background buffer from two pitch tile images and, when the canvas cell size changes, reloads the
 * images and lays out 34 marking, flag and goal sprites in pixel coordinates. update eases the pan
 * offset toward the direction in pan.mode, centres on pan.target, clamps the view to the pitch and
 * stores the pixel top-left in window. paint repeats the buffer across the window, then draws
 * sprites 0 to 29. load must run first: until then buffer is null and loadedCellSize is 0, and
 * update divides by it.
 */
package com.gartalin.esoccer.match;

import app.ui.ImageRegion;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera {

    private MatchCanvas canvas = null;
    /**
     * Window size in world units, the pixel size times the cell size; update uses half of it to
     * centre on the target and all of it to clamp at the far pitch edges.
     */
    public int scaledWidth = 0;
    public int scaledHeight = 0;
    public Bounds screen = new Bounds();
    /**
     * Both start at the canvas size and are reset by load; update then moves window.x and
     * window.y, which paint reads as the pixel top-left of the view.
     */
    public Bounds window = new Bounds();
    /**
     * mode picks update's pan direction, where -1 or any value outside 0 to 7 recentres; offsetX
     * and offsetY shift the view centre away from the target, in world units.
     */
    public ObjectState pan = new ObjectState();

    /**
     * Scratch source rectangle that paint overwrites while tiling; load resets it to one tile's
     * size.
     */
    private Bounds tile = new Bounds();
    /**
     * Cell size that the images and sprite layout were built for; 0 means nothing has been built
     * yet.
     */
    private int loadedCellSize = 0;
    /**
     * Off-screen image two tiles wide and two tiles high, which paint repeats across the view.
     */
    private Image buffer = null;
    private Image pitch1 = null;
    private Image pitch2 = null;
    private Image goals1 = null;
    private Image goals2 = null;
    private Image flag = null;
    private Image kickoff = null;
    private Image hline = null;
    private Image vline = null;
    private Image corner = null;
    private Image spot = null;
    /**
     * Fixed layout: indexes 0 to 29 are markings and flags drawn by paint, and 30 to 33 are goals
     * that load lays out but paint does not draw.
     */
    public final ClippedSprite[] sprites = new ClippedSprite[34];

    public Camera(MatchCanvas canvas) {
        this.canvas = canvas;
        this.screen.x = 0;
        this.screen.y = 0;
        this.screen.width = this.canvas.getWidth();
        this.screen.height = this.canvas.getHeight();
        this.window.x = 0;
        this.window.y = 0;
        this.window.width = this.canvas.getWidth();
        this.window.height = this.canvas.getHeight();
        // -1 falls into update's default case, so the view starts centred on its target.
        this.pan.mode = -1;
        this.pan.offsetX = 0;
        this.pan.offsetY = 0;
    }

    /**
     * Sets the view to width by height pixels, rebuilds images and sprites if the cell size
     * changed, and repaints the background buffer in the style chosen by cover.
     */
    public final void load(int pitch, int cover, int width, int height) {
        this.screen.x = 0;
        this.screen.y = 0;
        this.screen.width = width;
        this.screen.height = height;
        this.window.x = 0;
        this.window.y = 0;
        this.window.width = width;
        this.window.height = height;
        // Example: a 240-pixel-wide window at cell size 24 covers 5760 world units.
        this.scaledWidth = width * this.canvas.cellSize;
        this.scaledHeight = height * this.canvas.cellSize;

        // Images and layout are rebuilt only when the cell size differs from the last build.
        // Because loadedCellSize starts at 0, the first call with a non-zero cell size builds
        // them.
        if (this.loadedCellSize != this.canvas.cellSize) {
            this.loadedCellSize = this.canvas.cellSize;
            // Images come from a directory named by the pitch number; pitch 3 reads
            // /3/gfx-pitch1.png.
            String pitchDir = "/" + new Integer(pitch).toString();
            this.pitch1 = this.canvas.squadScreen.loadImage(pitchDir + "/gfx-pitch1.png");
            this.pitch2 = this.canvas.squadScreen.loadImage(pitchDir + "/gfx-pitch2.png");
            // Sized from pitch1 alone, so pitch2 is expected to match it when the styles tile both
            // images into the 2×2 grid.
            this.buffer = Image.createImage(this.pitch1.getWidth() << 1, this.pitch1.getHeight() << 1);
            this.goals1 = this.canvas.squadScreen.loadImage(pitchDir + "/gfx-goals1.png");
            this.goals2 = this.canvas.squadScreen.loadImage(pitchDir + "/gfx-goals2.png");
            this.flag = this.canvas.squadScreen.loadImage(pitchDir + "/gfx-flag.png");
            this.kickoff = this.canvas.squadScreen.loadImage(pitchDir + "/gfx-kickoff.png");
            this.hline = this.canvas.squadScreen.loadImage(pitchDir + "/gfx-hline.png");
            this.vline = this.canvas.squadScreen.loadImage(pitchDir + "/gfx-vline.png");
            this.corner = this.canvas.squadScreen.loadImage(pitchDir + "/gfx-corner.png");
            this.spot = this.canvas.squadScreen.loadImage(pitchDir + "/gfx-spot.png");
            // Fresh sprites on every rebuild, so no position or region survives from the previous
            // cell size.
            for (int i = 0; i < 34; i++) {
                this.sprites[i] = new ClippedSprite();
            }
            // pitch positions are in world units; dividing by the cell size gives pixels
            int drawX = 384;
            int drawY = 384;

            // touchlines, goal lines and halfway line
            this.sprites[0].x = drawX / this.loadedCellSize;
            this.sprites[0].y = drawY / this.loadedCellSize;
            // The height 11520 spans the two goal lines (11904 - 384); at cell size 24 that is 480
            // pixels.
            this.sprites[0].image = new ImageRegion(this.vline, 0, 0, this.vline.getWidth(), 11520 / this.loadedCellSize);
            // 8832 is 9216 - 384. Subtracting the line width puts the right line inside that edge,
            // mirroring the left line at 384.
            this.sprites[1].x = 8832 / this.loadedCellSize - this.vline.getWidth();
            this.sprites[1].y = drawY / this.loadedCellSize;
            this.sprites[1].image = new ImageRegion(this.vline, 0, 0, this.vline.getWidth(), 11520 / this.loadedCellSize);
            this.sprites[2].x = drawX / this.loadedCellSize;
            this.sprites[2].y = drawY / this.loadedCellSize;
            this.sprites[2].image = new ImageRegion(this.hline, 0, 0, 8448 / this.loadedCellSize, this.hline.getHeight());
            this.sprites[3].x = drawX / this.loadedCellSize;
            this.sprites[3].y = 11904 / this.loadedCellSize - this.hline.getHeight();
            this.sprites[3].image = new ImageRegion(this.hline, 0, 0, 8448 / this.loadedCellSize, this.hline.getHeight());
            this.sprites[4].x = drawX / this.loadedCellSize;
            // 6144 is half of 12288; subtracting half the line height centres the halfway line on
            // it.
            this.sprites[4].y = 6144 / this.loadedCellSize - (this.hline.getHeight() >> 1);
            this.sprites[4].image = new ImageRegion(this.hline, 0, 0, 8448 / this.loadedCellSize, this.hline.getHeight());

            // penalty areas
            this.sprites[5].x = 2608 / this.loadedCellSize;
            this.sprites[5].y = drawY / this.loadedCellSize;
            this.sprites[5].image = new ImageRegion(this.vline, 0, 0, this.vline.getWidth(), 1650 / this.loadedCellSize);
            this.sprites[6].x = 6608 / this.loadedCellSize - this.vline.getWidth();
            this.sprites[6].y = drawY / this.loadedCellSize;
            this.sprites[6].image = new ImageRegion(this.vline, 0, 0, this.vline.getWidth(), 1650 / this.loadedCellSize);
            this.sprites[7].x = 2608 / this.loadedCellSize;
            // Subtracting the line height keeps the top box's inner edge within its 1650 depth;
            // the bottom box's edge at 10254 needs no shift because it extends downward.
            this.sprites[7].y = 2034 / this.loadedCellSize - this.hline.getHeight();
            this.sprites[7].image = new ImageRegion(this.hline, 0, 0, 4000 / this.loadedCellSize, this.hline.getHeight());
            this.sprites[8].x = 2608 / this.loadedCellSize;
            this.sprites[8].y = 10254 / this.loadedCellSize;
            this.sprites[8].image = new ImageRegion(this.vline, 0, 0, this.vline.getWidth(), 1650 / this.loadedCellSize);
            this.sprites[9].x = 6608 / this.loadedCellSize - this.vline.getWidth();
            this.sprites[9].y = 10254 / this.loadedCellSize;
            this.sprites[9].image = new ImageRegion(this.vline, 0, 0, this.vline.getWidth(), 1650 / this.loadedCellSize);
            this.sprites[10].x = 2608 / this.loadedCellSize;
            this.sprites[10].y = 10254 / this.loadedCellSize;
            this.sprites[10].image = new ImageRegion(this.hline, 0, 0, 4000 / this.loadedCellSize, this.hline.getHeight());

            // goal areas
            this.sprites[11].x = 3708 / this.loadedCellSize;
            this.sprites[11].y = drawY / this.loadedCellSize;
            this.sprites[11].image = new ImageRegion(this.vline, 0, 0, this.vline.getWidth(), 550 / this.loadedCellSize);
            this.sprites[12].x = 5508 / this.loadedCellSize - this.vline.getWidth();
            this.sprites[12].y = drawY / this.loadedCellSize;
            this.sprites[12].image = new ImageRegion(this.vline, 0, 0, this.vline.getWidth(), 550 / this.loadedCellSize);
            this.sprites[13].x = 3708 / this.loadedCellSize;
            this.sprites[13].y = 934 / this.loadedCellSize - this.hline.getHeight();
            this.sprites[13].image = new ImageRegion(this.hline, 0, 0, 1800 / this.loadedCellSize, this.hline.getHeight());
            this.sprites[14].x = 3708 / this.loadedCellSize;
            this.sprites[14].y = 11354 / this.loadedCellSize;
            this.sprites[14].image = new ImageRegion(this.vline, 0, 0, this.vline.getWidth(), 550 / this.loadedCellSize);
            this.sprites[15].x = 5508 / this.loadedCellSize - this.vline.getWidth();
            this.sprites[15].y = 11354 / this.loadedCellSize;
            this.sprites[15].image = new ImageRegion(this.vline, 0, 0, this.vline.getWidth(), 550 / this.loadedCellSize);
            this.sprites[16].x = 3708 / this.loadedCellSize;
            this.sprites[16].y = 11354 / this.loadedCellSize;
            this.sprites[16].image = new ImageRegion(this.hline, 0, 0, 1800 / this.loadedCellSize, this.hline.getHeight());

            // penalty arcs and spots
            this.sprites[17].x = 4608 / this.loadedCellSize - (this.kickoff.getWidth() >> 1);
            this.sprites[17].y = 2034 / this.loadedCellSize;
            this.sprites[17].image = new ImageRegion(this.kickoff, 0, this.kickoff.getHeight() - (this.kickoff.getHeight() >> 2), this.kickoff.getWidth(), this.kickoff.getHeight() >> 2);
            this.sprites[18].x = 4608 / this.loadedCellSize - (this.kickoff.getWidth() >> 1);
            this.sprites[18].y = 10254 / this.loadedCellSize - (this.kickoff.getHeight() >> 2);
            this.sprites[18].image = new ImageRegion(this.kickoff, 0, 0, this.kickoff.getWidth(), this.kickoff.getHeight() >> 2);
            this.sprites[19].x = 4608 / this.loadedCellSize - (this.spot.getWidth() >> 1);
            // Spots sit 1100 in from each goal line (384 + 1100 = 1484 and 11904 - 1100 = 10804)
            // and are centred on their image.
            this.sprites[19].y = 1484 / this.loadedCellSize - (this.spot.getHeight() >> 1);
            this.sprites[19].image = new ImageRegion(this.spot, 0, 0, this.spot.getWidth(), this.spot.getHeight());
            this.sprites[20].x = 4608 / this.loadedCellSize - (this.spot.getWidth() >> 1);
            this.sprites[20].y = 10804 / this.loadedCellSize - (this.spot.getHeight() >> 1);
            this.sprites[20].image = new ImageRegion(this.spot, 0, 0, this.spot.getWidth(), this.spot.getHeight());

            // corners
            this.sprites[21].x = drawX / this.loadedCellSize + this.vline.getWidth();
            this.sprites[21].y = drawY / this.loadedCellSize + this.hline.getHeight();
            this.sprites[21].image = new ImageRegion(this.corner, this.corner.getWidth() >> 1, this.corner.getHeight() >> 1, this.corner.getWidth() >> 1, this.corner.getHeight() >> 1);
            this.sprites[22].x = 8832 / this.loadedCellSize - this.vline.getWidth() - (this.corner.getWidth() >> 1);
            this.sprites[22].y = drawY / this.loadedCellSize + this.hline.getHeight();
            this.sprites[22].image = new ImageRegion(this.corner, 0, this.corner.getHeight() >> 1, this.corner.getWidth() >> 1, this.corner.getHeight() >> 1);
            this.sprites[23].x = drawX / this.loadedCellSize + this.vline.getWidth();
            this.sprites[23].y = 11904 / this.loadedCellSize - this.hline.getHeight() - (this.corner.getHeight() >> 1);
            this.sprites[23].image = new ImageRegion(this.corner, this.corner.getWidth() >> 1, 0, this.corner.getWidth() >> 1, this.corner.getHeight() >> 1);
            this.sprites[24].x = 8832 / this.loadedCellSize - this.vline.getWidth() - (this.corner.getWidth() >> 1);
            this.sprites[24].y = 11904 / this.loadedCellSize - this.hline.getHeight() - (this.corner.getHeight() >> 1);
            this.sprites[24].image = new ImageRegion(this.corner, 0, 0, this.corner.getWidth() >> 1, this.corner.getHeight() >> 1);

            // kickoff and corner flags
            this.sprites[25].x = 4608 / this.loadedCellSize - (this.kickoff.getWidth() >> 1);
            this.sprites[25].y = 6144 / this.loadedCellSize - (this.kickoff.getHeight() >> 1);
            this.sprites[25].image = new ImageRegion(this.kickoff, 0, 0, this.kickoff.getWidth(), this.kickoff.getHeight());
            this.sprites[26].x = drawX / this.loadedCellSize;
            this.sprites[26].y = drawY / this.loadedCellSize - this.flag.getHeight() + (this.hline.getHeight() >> 1);
            this.sprites[26].image = new ImageRegion(this.flag, 0, 0, this.flag.getWidth(), this.flag.getHeight());
            // The right flags start half a line width left of the 8832 edge.
            this.sprites[27].x = 8832 / this.loadedCellSize - (this.vline.getWidth() >> 1);
            this.sprites[27].y = drawY / this.loadedCellSize - this.flag.getHeight() + (this.hline.getHeight() >> 1);
            this.sprites[27].image = new ImageRegion(this.flag, 0, 0, this.flag.getWidth(), this.flag.getHeight());
            this.sprites[28].x = drawX / this.loadedCellSize;
            this.sprites[28].y = 11904 / this.loadedCellSize - this.flag.getHeight();
            this.sprites[28].image = new ImageRegion(this.flag, 0, 0, this.flag.getWidth(), this.flag.getHeight());
            this.sprites[29].x = 8832 / this.loadedCellSize - (this.vline.getWidth() >> 1);
            this.sprites[29].y = 11904 / this.loadedCellSize - this.flag.getHeight();
            this.sprites[29].image = new ImageRegion(this.flag, 0, 0, this.flag.getWidth(), this.flag.getHeight());

            // goals
            this.sprites[30].x = 3958 / this.loadedCellSize;
            this.sprites[30].y = drawY / this.loadedCellSize - this.goals1.getHeight() + (this.hline.getHeight() >> 1) + 1;
            this.sprites[30].image = new ImageRegion(this.goals1, 0, 0, this.goals1.getWidth() >> 1, this.goals1.getHeight());
            this.sprites[31].x = 3958 / this.loadedCellSize;
            this.sprites[31].y = 11904 / this.loadedCellSize - (this.goals1.getHeight() >> 2);
            this.sprites[31].image = new ImageRegion(this.goals1, this.goals1.getWidth() >> 1, 0, this.goals1.getWidth() >> 1, this.goals1.getHeight());
            this.sprites[32].x = 3958 / this.loadedCellSize;
            this.sprites[32].y = drawY / this.loadedCellSize - this.goals2.getHeight() + (this.hline.getHeight() >> 1) + 1;
            this.sprites[32].image = new ImageRegion(this.goals2, 0, 0, this.goals2.getWidth() >> 1, this.goals2.getHeight());
            this.sprites[33].x = 3958 / this.loadedCellSize;
            this.sprites[33].y = 11904 / this.loadedCellSize - (this.goals2.getHeight() >> 2);
            this.sprites[33].image = new ImageRegion(this.goals2, this.goals2.getWidth() >> 1, 0, this.goals2.getWidth() >> 1, this.goals2.getHeight());
        }

        // The buffer is repainted on every load, even when the images were kept, so each call can
        // change the tile arrangement.
        Graphics g = this.buffer.getGraphics();
        // A cover of 0 takes randomBelow(5) + 1 as the style; any other value is used as given.
        int style = cover == 0 ? this.canvas.squadScreen.randomBelow(5) + 1 : cover;
        this.tile.x = 0;
        this.tile.y = 0;
        // Resetting tile to one tile's size also clears the sizes that paint left in it.
        this.tile.width = this.pitch1.getWidth();
        this.tile.height = this.pitch1.getHeight();

        // The styles arrange the two tiles over the 2×2 grid. 1 places them diagonally, 2 puts
        // pitch1 in the left column, and 3 puts it in the top row. 4 and 5 use a single tile
        // everywhere, and any other value fills a plain colour.
        switch (style) {
            case 1:
                g.drawImage(this.pitch1, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch2, 0, this.tile.height, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch2, this.tile.width, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch1, this.tile.width, this.tile.height, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawImage(this.pitch1, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch1, 0, this.tile.height, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch2, this.tile.width, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch2, this.tile.width, this.tile.height, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(this.pitch1, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch2, 0, this.tile.height, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch1, this.tile.width, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch2, this.tile.width, this.tile.height, Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.drawImage(this.pitch1, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch1, 0, this.tile.height, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch1, this.tile.width, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch1, this.tile.width, this.tile.height, Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.drawImage(this.pitch2, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch2, 0, this.tile.height, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch2, this.tile.width, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.pitch2, this.tile.width, this.tile.height, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                g.setColor(0x6E9100);
                g.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
        }
    }

    /**
     * Advances the pan by one step and recomputes window.x and window.y. It needs loadedCellSize
     * from load and needs pan.target to be set.
     */
    public final void update() {
        // ease the pan offset toward the direction given by the mode
        switch (this.pan.mode) {
            // Target offsets by mode: 0 (-600, 0), 1 (-600, 600), 2 (0, 600), 3 (600, 600), 4
            // (600, 0), 5 (600, -600), 6 (0, -600), 7 (-600, -600), and default (0, 0). Offsets
            // start at 0 and move by 50, so they stay multiples of 50 and stop exactly on target;
            // going from 0 to -600 takes 12 calls.
            case 0:
                if (this.pan.offsetX > -600) this.pan.offsetX -= 50;
                if (this.pan.offsetY > 0) this.pan.offsetY -= 50;
                else if (this.pan.offsetY < 0) this.pan.offsetY += 50;
                break;
            case 1:
                if (this.pan.offsetX > -600) this.pan.offsetX -= 50;
                else if (this.pan.offsetX < -600) this.pan.offsetX += 50;
                if (this.pan.offsetY < 600) this.pan.offsetY += 50;
                else if (this.pan.offsetY > 600) this.pan.offsetY -= 50;
                break;
            case 2:
                if (this.pan.offsetX > 0) this.pan.offsetX -= 50;
                else if (this.pan.offsetX < 0) this.pan.offsetX += 50;
                if (this.pan.offsetY < 600) this.pan.offsetY += 50;
                break;
            case 3:
                if (this.pan.offsetX < 600) this.pan.offsetX += 50;
                else if (this.pan.offsetX > 600) this.pan.offsetX -= 50;
                if (this.pan.offsetY < 600) this.pan.offsetY += 50;
                else if (this.pan.offsetY > 600) this.pan.offsetY -= 50;
                break;
            case 4:
                if (this.pan.offsetX < 600) this.pan.offsetX += 50;
                if (this.pan.offsetY > 0) this.pan.offsetY -= 50;
                else if (this.pan.offsetY < 0) this.pan.offsetY += 50;
                break;
            case 5:
                if (this.pan.offsetX < 600) this.pan.offsetX += 50;
                else if (this.pan.offsetX > 600) this.pan.offsetX -= 50;
                if (this.pan.offsetY > -600) this.pan.offsetY -= 50;
                else if (this.pan.offsetY < -600) this.pan.offsetY += 50;
                break;
            case 6:
                if (this.pan.offsetX > 0) this.pan.offsetX -= 50;
                else if (this.pan.offsetX < 0) this.pan.offsetX += 50;
                if (this.pan.offsetY > -600) this.pan.offsetY -= 50;
                break;
            case 7:
                if (this.pan.offsetX > -600) this.pan.offsetX -= 50;
                else if (this.pan.offsetX < -600) this.pan.offsetX += 50;
                if (this.pan.offsetY > -600) this.pan.offsetY -= 50;
                else if (this.pan.offsetY < -600) this.pan.offsetY += 50;
                break;
            default:
                if (this.pan.offsetX > 0) this.pan.offsetX -= 50;
                else if (this.pan.offsetX < 0) this.pan.offsetX += 50;
                if (this.pan.offsetY > 0) this.pan.offsetY -= 50;
                else if (this.pan.offsetY < 0) this.pan.offsetY += 50;
                break;
        }

        // keep the view inside the pitch
        int drawX = this.pan.target.posX - this.pan.offsetX;
        // Subtracting the offset moves the view centre away from the target. Example with
        // scaledWidth 5760 (half is 2880): posX 1000 gives 1000 - 2880 < 0, so the left edge is 0.
        // posX 5000 gives 2120. posX 8000 gives 8000 + 2880 > 9216, so the left edge is 9216 -
        // 5760 = 3456.
        if (drawX - (this.scaledWidth >> 1) < 0) drawX = 0;
        else if (drawX + (this.scaledWidth >> 1) > 9216) drawX = 9216 - this.scaledWidth;
        else drawX -= (this.scaledWidth >> 1);
        // The same clamp applies vertically, against 12288.
        int drawY = this.pan.target.posY - this.pan.offsetY;
        if (drawY - (this.scaledHeight >> 1) < 0) drawY = 0;
        else if (drawY + (this.scaledHeight >> 1) > 12288) drawY = 12288 - this.scaledHeight;
        else drawY -= (this.scaledHeight >> 1);
        // Integer division gives pixels, dropping any remainder: 2120 / 24 = 88.
        this.window.x = drawX / this.loadedCellSize;
        this.window.y = drawY / this.loadedCellSize;
    }

    /**
     * Draws the view from the screen origin. It needs the buffer created by load.
     */
    public final void paint(Graphics g) {
        // tiled pitch layer
        int startX = this.window.x;
        int screenY = 0;
        // The loop increment reads the tile.height set in this row's body.
        for (int yPos = this.window.y; yPos < this.window.y + this.window.height; yPos += this.tile.height) {
            // yPos wraps into the buffer height. The row is cut off at the buffer's bottom edge,
            // so the next row starts at source y 0.
            this.tile.y = yPos % this.buffer.getHeight();
            this.tile.height = this.buffer.getHeight() - this.tile.y;

            int screenX = 0;
            for (int xPos = startX; xPos < this.window.x + this.window.width; xPos += this.tile.width) {
                // Example: buffer width 200, window.x 150, window width 240. The first pass draws
                // source 150 to 200 at screen x 0, the next draws source 0 to 200 at screen x 50,
                // and the loop stops at xPos 400.
                this.tile.x = xPos % this.buffer.getWidth();
                this.tile.width = this.buffer.getWidth() - this.tile.x;
                ImageRegion.drawRegion(g, this.buffer, this.tile.x, this.tile.y, this.tile.width, this.tile.height, screenX, screenY);
                screenX += this.tile.width;
            }
            screenY += this.tile.height;
        }

        // sprite layer
        for (int i = 0; i < 30; i++) this.sprites[i].draw(g, this);
    }
}
