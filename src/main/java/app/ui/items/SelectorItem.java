package app.ui.items;

import app.ui.ActionEvent;
import app.ui.BitmapFont;
import app.ui.ImageRegion;
import app.ui.ScreenCanvas;
import app.ui.widget.Valued;
import app.ui.widget.Widget;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows one option at a time, with an optional label row above it. Left, right and fire change the
 * selection, and getValue returns the entry of values at the same index.
 */
public final class SelectorItem extends Widget implements Valued {

    // Properties
    private BitmapFont font;                    // Default display font
    private int unfocusedAnchor = 1;            // Text anchor point when not focused
    private BitmapFont focusedFont;             // Font to use when item is focused
    private int focusedAnchor = 1;              // Text anchor point when item is focused
    
    // String information
    private String label = null;                // Label text displayed above the selection
    private int labelAnchor = 0;                // Text alignment
    private int arrowInset = 2;                 // Arrow inset
    
    // Colors & images
    private int backgroundColor = -1;           // Background color
    private ImageRegion unfocusedIcon = null;   // Icon to display when not focused
    private ImageRegion focusedIcon = null;     // Icon to display when focused
    
    // Selector information
    private String[] options = null;            // Available options to select from
    /**
     * Parallel to options: paint reads options[selectedIndex] and getValue reads
     * values[selectedIndex].
     */
    private Object[] values = null;             // Values corresponding to each option
    private int selectedIndex = -1;             // Index of currently selected option

    // Additional properties
    private int focusBorderColor = -1;          // Border color when focused
    private int focusBackgroundColor = -1;      // Background color when focused
    private int bottomLineColor = -1;           // Bottom line color

    /**
     * Constructs a new SelectorItem with the specified parameters.
     * 
     * @param label The label text to display
     * @param options Array of string options to display in the selector
     * @param values Array of values corresponding to each option
     * @param selectedIndex Initially selected option index, or the value to look up when flag 2 is set
     * @param font Default display font
     * @param unfocusedAnchor Unused
     * @param focusedFont Font to use when item is focused
     * @param focusedAnchor Unused
     * @param labelAnchor Unused
     * @param flags Behavior flags
     * @param backgroundColor Background color
     * @param unfocusedBackground Unused
     * @param focusedBackground Unused
     * @param focusedBorderColor The border color when focused
     * @param unfocusedIcon Unused
     * @param focusedIcon Unused
     */
    public SelectorItem(String label, String[] options, Object[] values, int selectedIndex, BitmapFont font, int unfocusedAnchor, BitmapFont focusedFont, int focusedAnchor, int labelAnchor, int flags, int backgroundColor, ImageRegion unfocusedBackground, ImageRegion focusedBackground, int focusedBorderColor, int unfocusedIcon, int focusedIcon) {
        this.label = label;
        this.options = options;
        this.values = values;
        this.selectedIndex = selectedIndex;
        
        this.font = font;
        // The anchor arguments are not used; fixed anchors apply here.
        this.unfocusedAnchor = 2;
        this.focusedFont = focusedFont;
        this.focusedAnchor = 2;
        this.labelAnchor = 1;
        
        this.flags = flags;
        this.backgroundColor = backgroundColor;
        // The constructor leaves both icons null, and the focus background and bottom line colors
        // at -1.
        this.unfocusedIcon = null;
        this.focusedIcon = null;
        this.focusBorderColor = focusedBorderColor;
        this.focusBackgroundColor = -1;
        this.bottomLineColor = -1;
        
        // Flag 2: selectedIndex holds a value to find among the values
        if (((flags & 2)) != 0) {
            // With flag 2, the decimal form of selectedIndex is matched against each value's
            // toString. For example, 5 selects the first value whose string is "5". If nothing
            // matches, the index stays at 0.
            String intAsString = new Integer(selectedIndex).toString();
            this.selectedIndex = 0;
            for (int i = 0; i < values.length; i++) {
                if (intAsString.equals(values[i].toString())) {
                    this.selectedIndex = i;
                    break;
                }
            }
        }
        
        // One text row in the taller of the two fonts plus 4 px, and a second row for the label.
        // For example, char heights of 10 and 12 give 16, or 28 with a label.
        this.height = Math.max(font.getCharHeight(), this.focusedFont.getCharHeight()) + 4;
        if (this.label != null) {
            this.height += Math.max(font.getCharHeight(), this.focusedFont.getCharHeight());
        }
        
    }
    
    /**
     * Returns the currently selected value.
     *
     * @return The currently selected value
     */
    public final Object getValue() {
        return this.values[this.selectedIndex];
    }
    
    /**
     * Paints the selector, showing label, current selection, and navigation indicators.
     * 
     * @param g The graphics context to paint with
     */
    public final void paint(Graphics g) {
        BitmapFont currentFont;
        int textAnchor;
        ImageRegion currentIcon; 
        if (this.focused) {
            currentFont = this.focusedFont;
            textAnchor = this.focusedAnchor;
            currentIcon = this.focusedIcon;
        } else {
            currentFont = this.font;
            textAnchor = this.unfocusedAnchor;
            currentIcon = this.unfocusedIcon;
        }
        
        if (currentIcon != null) { // Tile icon across the width
            int iconWidth = currentIcon.regionWidth;
            // Flag 8 decides whether the background is filled first, and whether icons are tiled
            // only when there is a label.
            if ((this.flags & 8) == 0) {
                int iconY;
                if (this.label != null) {
                    g.setColor((this.focused && (this.focusBackgroundColor != -1)) ? this.focusBackgroundColor : this.backgroundColor);
                    g.fillRect(this.x, this.y, this.width, this.height);
                    // Centers the icon in a row of char height + 2 below the label row.
                    iconY = this.y + (currentFont.getCharHeight() + 2 - currentIcon.regionHeight) / 2 + currentFont.getCharHeight();
                } else {
                    iconY = this.y + (this.height - currentIcon.regionHeight) / 2;
                }
                for (int iconX = this.x; iconX < this.x + this.width; iconX += iconWidth) {
                    if (iconX + iconWidth <= this.x + this.width) {
                        currentIcon.draw(g, iconX, iconY);
                    } else { // Last icon is partial-width
                        currentIcon.drawScaled(g, iconX, iconY, (this.x + this.width) - iconX, currentIcon.regionHeight);
                    }
                }
            } else { // Fill background, tile icon only when there is a label
                g.setColor((this.focused && (this.focusBackgroundColor != -1)) ? this.focusBackgroundColor : this.backgroundColor);
                g.fillRect(this.x, this.y, this.width, this.height);
                if (this.label != null) {
                    int iconY = this.y + (Math.max(currentIcon.regionHeight, currentFont.getCharHeight() + 1) - currentIcon.regionHeight) / 2;
                    for (int iconX = this.x; iconX < this.x + this.width; iconX += iconWidth) {
                        if (iconX + iconWidth <= this.x + this.width) {
                            currentIcon.draw(g, iconX, iconY);
                        } else { // Last icon is partial-width
                            currentIcon.drawScaled(g, iconX, iconY, (this.x + this.width) - iconX, currentIcon.regionHeight);
                        }
                    }
                }
            }
        } else { // Fill with solid color
            int setBackgroundColor = this.focused && this.focusBackgroundColor != -1 ? this.focusBackgroundColor : this.backgroundColor;
            if (setBackgroundColor != -1) {
                g.setColor(setBackgroundColor);
                g.fillRect(this.x, this.y, this.width, this.height);
            }
        }
        
        // Draw label and current selection
        int textY;
        if (this.label != null) {
            // Draw label above the selection
            int labelX = currentFont.alignedX(this.label, this.x, this.arrowInset, this.width, this.labelAnchor);
            // The label starts a quarter of the spare height down. For example, height 28 and char
            // height 12 put the label at y+4 and the value at y+16.
            textY = this.y + (this.height - currentFont.getCharHeight())  / 4;
            if (currentIcon != null && (this.flags & 8) != 0) {
                textY += Math.max(0, (currentIcon.regionHeight - currentFont.getCharHeight()) / 2);
            }
            currentFont.drawText(g, this.label, labelX, textY, textAnchor);
            // The value uses the same alignment and arrowInset as the label.
            int valueX = currentFont.alignedX(this.options[this.selectedIndex], this.x, this.arrowInset, this.width, this.labelAnchor);
            textY += currentFont.getCharHeight();
            currentFont.drawText(g, this.options[this.selectedIndex], valueX, textY, textAnchor);
        } else {
            int valueX = currentFont.alignedX(this.options[this.selectedIndex], this.x, this.arrowInset, this.width, this.labelAnchor);
            textY = this.y + (this.height - currentFont.getCharHeight())  / 2;
            currentFont.drawText(g, this.options[this.selectedIndex], valueX, textY, textAnchor);
        }
        
        
        // Draw navigational arrows
        // Left arrow
        if ((this.flags & 0x10) != 0 || this.selectedIndex > 0) {
            // The arrows share the value row, since textY already points there. Flag 0x10
            // (wrap-around) shows both arrows always; otherwise an arrow appears only when an
            // option exists on that side.
            currentFont.drawText(g, "<<", this.x + this.arrowInset, textY, textAnchor);
        }
        // Right arrow
        if ((this.flags & 0x10) != 0 || this.selectedIndex < this.options.length - 1) {
            int rightArrowX = this.x + this.width - this.arrowInset - currentFont.stringWidth(">>");
            currentFont.drawText(g, ">>", rightArrowX, textY, textAnchor);
        }
      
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

    /**
     * Checks if this SelectorItem can be selected.
     * 
     * @return true if there are options to select, false otherwise
     */
    public final boolean hasAction() {
        // With flag 4 at least two options are needed; otherwise one is enough.
        return (this.options != null && this.options.length > ((this.flags & 4) == 0 ? 0 : 1));
    }

    // Increment/decrement current value
    public final boolean handleKey(int keyCode, int normalizedKey, ScreenCanvas canvas) {
        ActionEvent e;
        boolean hasListener = (e = this.getCommand()) != null;
        boolean eventHandled = false;
        boolean needsRepaint = false;
        
        switch (normalizedKey) {
            case Canvas.LEFT:
                // Left arrow key
                if (((this.flags & 0x10) != 0 || this.selectedIndex > 0)) {
                    // Select previous option
                    if (--this.selectedIndex < 0) {
                        // Wrapping to the last option is reachable only with flag 0x10, because
                        // otherwise the index was above 0.
                        this.selectedIndex = this.options.length - 1;
                    }
                    // With flag 4 each change fires the command, and with 0x20 the new value is
                    // added to its params. Without an event the item only asks for a repaint.
                    if (hasListener && (this.flags & 4) != 0) {
                        if ((this.flags & 0x20) != 0) {
                            e.params.addElement(this.values[this.selectedIndex]);
                        }
                        canvas.processEvent(0, e);
                    } else {
                        needsRepaint = true;
                    }
                    eventHandled = true;
                }
                break;
            case Canvas.RIGHT:
                // Right arrow key
                if (((this.flags & 0x10) != 0 || this.selectedIndex < this.options.length - 1)) {
                    // Select next option
                    if (++this.selectedIndex >= this.options.length) {
                        // Wrapping to the first option is reachable only with flag 0x10.
                        this.selectedIndex = 0;
                    }
                    if (hasListener && ((this.flags & 4) != 0)) {
                        if ((this.flags & 0x20) != 0) {
                            e.params.addElement(this.values[this.selectedIndex]);
                        }
                        canvas.processEvent(0, e);
                    } else {
                        needsRepaint = true;
                    }
                    eventHandled = true;
                }
                break;
            case Canvas.FIRE:
                // Fire key
                if (hasListener && (this.flags & 4) == 0) {
                    if ((this.flags & 0x20) != 0) {
                        e.params.addElement(this.values[this.selectedIndex]);
                    }
                    canvas.processEvent(0, e);
                } else {
                    if (++this.selectedIndex >= this.options.length) {
                        this.selectedIndex = 0;
                     }
                    if (hasListener && (this.flags & 4) != 0) {
                        if ((this.flags & 0x20) != 0) {
                            e.params.addElement(this.values[this.selectedIndex]);
                        }
                        canvas.processEvent(0, e);
                    } else {
                        needsRepaint = true;
                    }
                }
                // Fire is always reported as handled, even when nothing changes.
                eventHandled = true;
                break;
            default:
                break;
        }
        
        if (eventHandled) {
            // needsRepaint is false whenever a command event was sent.
            this.setHighlighted(needsRepaint);
        }
    
        return eventHandled;
    }
    
    // Increment/decrement current value
    public final boolean handleTouch(int screenX, int screenY, int touchEvt, ScreenCanvas canvas) {
        int t = 0;
        boolean eventHandled = false;
        boolean isKeyState;
        // Only touchEvt 0 is handled, and only when the x position lies within the widget. The y
        // position is not checked.
        if (touchEvt == 0) {
            isKeyState = (t = screenX) >= this.x && t <= this.x + this.width;
        } else {
            isKeyState = false;
        }
        if (!isKeyState) {
            eventHandled = false;
        } else {
            // The width is split into thirds: left, fire, right. For example, x 0 and width 90
            // give left up to 30 and right from 60.
            if (screenX <= this.x + this.width / 3) {
                // The touch is turned into a key press, using the key code the canvas maps to that
                // game action.
                eventHandled = this.handleKey(ScreenCanvas.getCurrent().getKeyCode(Canvas.LEFT), Canvas.LEFT, canvas);
            } else if (screenX >= this.x + 2 * this.width / 3) {
                eventHandled = this.handleKey(ScreenCanvas.getCurrent().getKeyCode(Canvas.RIGHT), Canvas.RIGHT, canvas);
            } else {
                eventHandled = this.handleKey(ScreenCanvas.getCurrent().getKeyCode(Canvas.FIRE), Canvas.FIRE, canvas);
            }
        }
        
        return eventHandled;
    }
}
