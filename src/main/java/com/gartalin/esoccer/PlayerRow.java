/*
 * Paints one team as a list row: a kit icon and the team name, with the coach name in parentheses
 * when showSubtitle is set. alignMode places the icon at the left (0), centred or just before
 * centred text (1), or at the right (2). horizontalAlign then positions the label through the
 * font's alignedX, except that when both are 1 the text is centred directly beside the icon.
 * Background, focus background, focus frame and underline colours follow the rule that -1 means
 * not drawn. highlighted3 switches the icon to the team's contrast colours.
 */
package com.gartalin.esoccer;

import app.ui.BitmapFont;
import app.ui.widget.Widget;

import javax.microedition.lcdui.Graphics;

public final class PlayerRow extends Widget {

    private PlayerData team;
    private boolean highlighted3;
    private boolean showSubtitle;
    private BitmapFont font;
    private int textStyle = 1;
    private int horizontalAlign = 0;
    /**
     * Gap in pixels between the icon area and the label.
     */
    private int padding = 2;
    private int alignMode = 0;
    /**
     * Distance of the icon from the row's left or right edge; the constructor overrides this
     * default with 3.
     */
    private int inset = 2;
    private int bgColor = -1;
    private int underlineColor = -1;
    private int frameColor = -1;
    private int focusBgColor = -1;

    public PlayerRow(PlayerData team, boolean highlighted3, boolean showSubtitle, BitmapFont font,
            int textStyle, int horizontalAlign, int alignMode, int height,
            int bgColor, int underlineColor, int frameColor, int focusBgColor) {
        this.team = team;
        this.highlighted3 = highlighted3;
        this.showSubtitle = showSubtitle;
        this.font = font;
        this.textStyle = textStyle;
        // Passing -1 keeps the default of 0; the same rule applies to alignMode.
        if (horizontalAlign != -1) {
            this.horizontalAlign = horizontalAlign;
        }
        if (alignMode != -1) {
            this.alignMode = alignMode;
        }
        if (horizontalAlign != -1) {
            this.horizontalAlign = horizontalAlign;
        }
        this.inset = 3;
        this.bgColor = bgColor;
        this.underlineColor = -1;
        this.frameColor = frameColor;
        this.focusBgColor = focusBgColor;
        // One text line plus 4px, so the icon (height - 2) fits with one pixel to spare above and
        // below.
        this.height = font.getCharHeight() + 4;
    }

    // Draws a small shirt icon in the given kit colours.
    private static void drawBox(Graphics g, int x, int y, int size, int rightColor,
            int leftColor, int backColor, int bottomColor) {
        // The back colour fills the upper size by size-4 block. The right colour then covers a
        // column inset 2px per side over the full height, a 2px centre stripe and a 4px bottom
        // band are added, and a black outline closes the shape.
        int top = size - 4;
        g.setColor(backColor);
        g.fillRect(x, y, size, top);
        g.setColor(rightColor);
        g.fillRect(x + 2, y, size - 4, size);
        g.setColor(leftColor);
        g.fillRect(x + (size - 2) / 2, y, 2, size);
        g.setColor(bottomColor);
        g.fillRect(x + 2, y + size - 4, size - 4, 4);
        g.setColor(0);
        g.drawLine(x, y, x + size, y);
        g.drawLine(x, y, x, y + top);
        g.drawLine(x + size, y, x + size, y + top);
        g.drawLine(x + 2, y + size - 4, x + 2, y + size);
        g.drawLine(x + size - 2, y + size - 4, x + size - 2, y + size);
        g.drawLine(x, y + top, x + size, y + top);
        g.drawLine(x + 2, y + size, x + size - 2, y + size);
    }

    public final void paint(Graphics g) {
        String label = this.team.name;

        if (this.showSubtitle) {
            // The full label, coach name included, is what later width and centring calculations
            // measure.
            label = new StringBuffer().append(label).append(" (").append(this.team.coachName).append(")").toString();
        }

        int color = this.bgColor;

        if (this.focused && this.focusBgColor != -1) {
            color = this.focusBgColor;
        }

        if (color != -1) {
            g.setColor(color);
            g.fillRect(this.x, this.y, this.width, this.height);
        }

        int offsetX = this.x;
        // The icon sits one pixel below the row top and is two pixels shorter than the row.
        int logoY = y + 1;
        int boxSize = this.height - 2;
        int textOffsetX = 0;

        switch (this.alignMode) {
            case 0:
                int iconX = offsetX + inset;
                if (this.highlighted3) {
                    drawBox(g, iconX, logoY, boxSize, team.contrastPrimary, team.contrastSecondary, team.contrastAccent, team.contrastKeeper);
                } else {
                    drawBox(g, iconX, logoY, boxSize, team.primaryColor, team.secondaryColor, team.accentColor, team.keeperColor);
                }
                // Reserves room for the left icon so the text offset passed to alignedX starts
                // after it.
                textOffsetX = inset + boxSize;
                break;

            case 1:
                if (this.horizontalAlign == 1) {
                    // Places the icon just left of a centred block made of padding plus the label;
                    // with width 160, label width 60 and padding 2, the block starts at x+49 and
                    // the icon at x+49-boxSize.
                    int centeredIconX = this.x + (this.width - (padding + this.font.stringWidth(label))) / 2 - boxSize;
                    if (this.highlighted3) {
                        drawBox(g, centeredIconX, logoY, boxSize, team.contrastPrimary, team.contrastSecondary, team.contrastAccent, team.contrastKeeper);
                    } else {
                        drawBox(g, centeredIconX, logoY, boxSize, team.primaryColor, team.secondaryColor, team.accentColor, team.keeperColor);
                    }
                } else {
                    // Otherwise the icon is centred in the row on its own, and textOffsetX stays
                    // 0, so text placement does not account for it.
                    int centeredIconX = this.x + (this.width / 2) - (boxSize / 2);
                    if (this.highlighted3) {
                        drawBox(g, centeredIconX, logoY, boxSize, team.contrastPrimary, team.contrastSecondary, team.contrastAccent, team.contrastKeeper);
                    } else {
                        drawBox(g, centeredIconX, logoY, boxSize, team.primaryColor, team.secondaryColor, team.accentColor, team.keeperColor);
                    }
                }
                break;

            case 2:
                // Right-hand icon, inset from the right edge. For any other alignMode no icon is
                // drawn and textOffsetX stays 0.
                int rightIconX = this.x + this.width - inset - boxSize;
                if (this.highlighted3) {
                    drawBox(g, rightIconX, logoY, boxSize, team.contrastPrimary, team.contrastSecondary, team.contrastAccent, team.contrastKeeper);
                } else {
                    drawBox(g, rightIconX, logoY, boxSize, team.primaryColor, team.secondaryColor, team.accentColor, team.keeperColor);
                }
                textOffsetX = inset + boxSize;
                break;
        }

        int textX;
        switch (this.horizontalAlign) {
            case 1:
                if (this.alignMode == 1) {
                    // Text goes at the start of the same centred block used for the icon, plus
                    // padding; in the example above, that is x+51.
                    textX = this.x + (this.width - (padding + this.font.stringWidth(label))) / 2 + padding;
                } else {
                    // Every other path hands alignment to alignedX, with the icon space and
                    // padding as the offset and the full row width.
                    textX = this.font.alignedX(label, this.x, textOffsetX + padding, this.width, this.horizontalAlign);
                }
                break;
            case 2:
                textX = this.font.alignedX(label, this.x, textOffsetX + padding, this.width, this.horizontalAlign);
                break;
            default:
                textX = this.font.alignedX(label, this.x, textOffsetX + padding, this.width, this.horizontalAlign);
                break;
        }

        // Centres the single text line vertically in the row.
        int textY = this.y + (this.height - this.font.getCharHeight()) / 2;
        this.font.drawText(g, label, textX, textY, this.textStyle);

        // With an underline, the focus frame is one pixel shorter so the bottom row is left for
        // the line.
        if (this.underlineColor != -1) {
            if (this.focused && this.frameColor != -1) {
                g.setColor(this.frameColor);
                g.drawRect(this.x, this.y, this.width - 1, this.height - 2);
                g.drawRect(this.x + 1, this.y + 1, this.width - 3, this.height - 4);
            }

            g.setColor(this.underlineColor);
            g.drawLine(this.x, this.y + this.height - 1, this.x + this.width - 1, this.y + this.height - 1);
        } else if (this.focused && this.frameColor != -1) {
            g.setColor(this.frameColor);
            g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
            g.drawRect(this.x + 1, this.y + 1, this.width - 3, this.height - 3);
        }
    }

    /**
     * Returns only the team name, without the coach suffix even when showSubtitle is set.
     */
    public final String toString() {
        return this.team.name;
    }
}
