package app.ui.items;

import app.ui.BitmapFont;
import app.ui.ImageRegion;
import app.ui.widget.Widget;

import javax.microedition.lcdui.Graphics;

/**
 * Single-line label with an optional icon beside the text and an optional tiled background image.
 * It can also draw a focus border and a bottom line.
 */
public final class LabelItem extends Widget {
    
    private String text;
    
    // Properties
    private BitmapFont font;                // Default display font
    private int textAnchor = 1;             // Text anchor point when not focused
    private BitmapFont focusedFont;         // Font to use when focused
    private int focusedAnchor = 1;          // Text anchor point when focused
    
    // Appearance properties
    private int alignment = 0;              // Alignment
    private int padding = 2;                // Alignment padding
    
    // Colors & images
    private ImageRegion icon = null;        // Icon drawn beside the text
    private int iconAlignment = 0;          // Icon alignment
    private int iconPadding = 2;            // Icon padding
    private int backgroundColor = -1;       // Background color
    private ImageRegion unfocusedIcon = null;  // Icon to display when not focused
    private ImageRegion focusedIcon = null;    // Icon to display when focused
    private int bottomLineColor = -1;       // Bottom line color

    // Additional properties
    private int focusBorderColor = -1;      // Border color when focused
    private int focusBackgroundColor = -1;  // Background color when focused
    
    /**
     * Constructor for LabelItem
     * 
     * @param text The text to display
     * @param font The font to use for rendering
     * @param textAnchor The text anchor point
     * @param alignment The alignment of the text in the item space
     * @param padding The padding used when aligning the text
     * @param icon The icon drawn beside the text
     * @param iconAlignment The alignment of the icon in the content area
     * @param iconPadding The padding of the icon in the content area
     * @param backgroundColor The background color when not focused
     * @param focusedIcon Unused
     * @param focusedBackgroundColor Unused
     * @param focusBorderColor The border color when focused
     * @param focusBackgroundColor The background color when focused
     */
    public LabelItem(String text, BitmapFont font, int textAnchor, int alignment, int padding, ImageRegion icon, int iconAlignment, int iconPadding, int backgroundColor, ImageRegion focusedIcon, int focusedBackgroundColor, int focusBorderColor, int focusBackgroundColor) {
        // The focused font and anchor equal the unfocused ones, with no tile icons and no bottom
        // line.
        this(text, font, textAnchor, /*focusedFont*/font, /*focusedAnchor*/textAnchor, alignment, padding, icon, iconAlignment, iconPadding, backgroundColor, null, null, /*bottomLineColor*/-1, focusBorderColor, focusBackgroundColor);
    }
    
    private LabelItem(String text, BitmapFont font, int textAnchor, BitmapFont focusedFont, int focusedAnchor, int alignment, int padding, ImageRegion icon, int iconAlignment, int iconPadding, int backgroundColor, ImageRegion unfocusedIcon, ImageRegion focusedIcon, int bottomLineColor, int focusBorderColor, int focusBackgroundColor) {
        this.text = text;
        
        this.font = font;
        this.textAnchor = textAnchor;
        this.focusedFont = focusedFont;
        this.focusedAnchor = focusedAnchor;
        
        // Passing -1 keeps the default alignment and padding.
        if (alignment != -1) { this.alignment = alignment; }
        if (padding != -1) { this.padding = padding; }
        this.icon = icon;
        this.iconAlignment = iconAlignment;
        this.iconPadding = iconPadding;
        this.backgroundColor = backgroundColor;
        this.unfocusedIcon = unfocusedIcon;
        this.focusedIcon = focusedIcon;
        this.bottomLineColor = bottomLineColor;
        this.focusBorderColor = focusBorderColor;
        this.focusBackgroundColor = focusBackgroundColor;
        
        // Height is the taller font plus 4 px, raised to fit either tile icon.
        this.height = Math.max(font.getCharHeight(), this.focusedFont.getCharHeight()) + 4;
        if (unfocusedIcon != null) { this.height = Math.max(this.height, unfocusedIcon.regionHeight); }
        if (focusedIcon != null) { this.height = Math.max(this.height, focusedIcon.regionHeight); }
    }
    
    /**
     * Paints the label.
     * 
     * @param g The graphics context to paint with
     */
    public final void paint (Graphics g) {
        
        BitmapFont currentFont;
        int currentAnchor;
        ImageRegion currentIcon;
        if (this.focused) {
            currentFont = this.focusedFont;
            currentAnchor = this.focusedAnchor;
            currentIcon = this.focusedIcon;
        } else {
            currentFont = this.font;
            currentAnchor = this.textAnchor;
            currentIcon = this.unfocusedIcon;
        }
        
        // A tiled icon replaces the solid background, so the background colors are not used while
        // it is present.
        if (currentIcon != null) { // Tile icon across the width
            int iconWidth = currentIcon.regionWidth;
            int iconY = this.y + (this.height - currentIcon.regionHeight) / 2;
            for (int iconX = this.x; iconX < this.x + this.width; iconX += iconWidth) {
                if (iconX + iconWidth <= this.x + this.width) {
                    currentIcon.draw(g, iconX, iconY);
                } else { // Last icon is partial-width
                    currentIcon.drawScaled(g, iconX, iconY, (this.x + this.width) - iconX, currentIcon.regionHeight);
                }
            }
        } else {
            int setBackgroundColor = this.focused && this.focusBackgroundColor != -1 ? this.focusBackgroundColor : this.backgroundColor;
            if (setBackgroundColor != -1) {
                g.setColor(setBackgroundColor);
                g.fillRect(this.x, this.y, this.width, this.height);
            }
        }
        
        // Determine final string
        String finalText = this.text;
        
        // Determine item and content bounds
        int iconOffset = 0;
        if (this.icon != null) {
            int iconY = this.y + (this.height - this.icon.regionHeight) / 2;
            int iconX;
            
            // Draw icon based on appropriate alignment
            switch (this.iconAlignment) {
                // Left and right icons add their width plus padding to the text inset. A centered
                // icon adds nothing to it.
                case 0:
                    iconX = this.x + this.iconPadding;
                    this.icon.draw(g, iconX, iconY);

                    iconOffset = this.iconPadding + this.icon.regionWidth;
                    break;
                case 1:
                    if (this.alignment == 1) {
                        // When the text is centered, the icon sits just left of it. For example,
                        // width 100, padding 2, text 40 and icon 10 put the icon at x+19 and the
                        // text at x+31.
                        iconX = this.x + (this.width - (this.padding + currentFont.stringWidth(finalText))) / 2 - this.icon.regionWidth;
                    } else {
                        iconX = this.x + this.width / 2 - this.icon.regionWidth / 2;
                    }
                    this.icon.draw(g, iconX, iconY);
                    break;
                case 2:
                    iconX = this.x + this.width - this.iconPadding - this.icon.regionWidth;
                    this.icon.draw(g, iconX, iconY);
                    
                    iconOffset = this.iconPadding + this.icon.regionWidth;
                    break;
            }
        }
                
        // Determine x-alignment
        int x;
        // Every case except centered text with a centered icon goes through alignedX with the icon
        // inset.
        switch (this.alignment) {
            case 0: 
                x = currentFont.alignedX(finalText, this.x, iconOffset + this.padding, this.width, this.alignment);
                break;
            case 1:
                if (this.icon != null && this.iconAlignment == 1) {
                    x = this.x + (this.width - (this.padding + currentFont.stringWidth(finalText))) / 2 + this.padding;
                } else {
                    x = currentFont.alignedX(finalText, this.x, iconOffset + this.padding, this.width, this.alignment);
                }
                break;
            case 2:
                x = currentFont.alignedX(finalText, this.x, iconOffset + this.padding, this.width, this.alignment);
                break;
            default:
                x = currentFont.alignedX(finalText, this.x, iconOffset + this.padding, this.width, this.alignment);
                break;
        }

        // Draw label
        int textY = this.y + (this.height - currentFont.getCharHeight())  / 2;
        currentFont.drawText(g, finalText, x, textY, currentAnchor);
        
        // Draw bottom-line border
        if (this.bottomLineColor != -1) {
            // Draw focus borders
            if (this.focused) {
                if (this.focusBorderColor != -1) {
                    g.setColor(this.focusBorderColor);
                    // With a bottom line the border stops one pixel higher, so the line at the
                    // last row is not overdrawn.
                    g.drawRect(this.x, this.y, this.width - 1, this.height - 2);
                    g.drawRect(this.x + 1, this.y + 1, this.width - 3, this.height - 4);
                }
            }
            g.setColor(this.bottomLineColor);
            g.drawLine(this.x, this.y + this.height - 1, this.x + this.width - 1, this.y + this.height - 1);
        } else {
            // Draw focus borders
            if (this.focused) {
                if (this.focusBorderColor != -1) {
                    g.setColor(this.focusBorderColor);
                    g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
                    g.drawRect(this.x + 1, this.y + 1, this.width - 3, this.height - 3);
                }
            }
        }
    }
}
