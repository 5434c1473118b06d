/*
 * Builds every menu screen of the game from one command code. setCommand reads the code and its
 * parameter vector, fills a list of widgets for that screen, puts them in an ItemMenu inside a
 * GridPanel with a softkey row, and appends the panel to the command's state item list. The static
 * factories set font, alignment and colours, so each screen only picks text, command code and
 * size. Buttons carry ActionEvents whose codes are mostly screen codes handled in the same switch,
 * so page, group and focus parameters travel through the buttons into the next build. Shared data
 * comes from SquadScreen (teams, tournaments, match view, softkey fields) and Tournament's static
 * substitution table, and the focus fields here are cleared and then set again on each build.
 */
package com.gartalin.esoccer;

import app.ui.ActionEvent;
import app.ui.EventDispatcher;
import app.ui.FontRegistry;
import app.ui.GameMidlet;
import app.ui.ImageRegion;
import app.ui.ItemMenu;
import app.ui.ScreenCanvas;
import app.ui.widget.AnimatedImageItem;
import app.ui.widget.ColorBlock;
import app.ui.widget.GridPanel;
import app.ui.widget.LayoutCell;
import app.ui.widget.SelectionPanel;
import app.ui.widget.Widget;
import app.ui.items.LabelItem;
import app.ui.items.ScrollingTextItem;
import app.ui.items.SelectorItem;

import com.gartalin.esoccer.match.MatchCanvas;
import com.gartalin.esoccer.match.Player;
import com.gartalin.esoccer.match.Team;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Apart from the cached title menu and the three focus fields it keeps no state; each setCommand
 * call builds the whole screen again.
 */
public final class MenuScreen extends EventDispatcher {
    
    /**
     * Created on the first build of the title screen (code 1) and reused on later visits, which
     * only replace its items through setItems. Every other screen gets a fresh ItemMenu.
     */
    private ItemMenu                        titleMenu = null;
    /**
     * Name the container, row and widget that should hold focus after a build. setCommand clears
     * all three first and sets them only when a team button, squad row or formation selector
     * matches the focus index passed in the parameters, or, on screens 24 and 31 with no index, to
     * the continue button.
     */
    public  ItemMenu                        focusPanel = null;
    public  SelectionPanel                  focusRow   = null;
    public  Widget                          focusItem  = null;
        
    // Constructor

    public MenuScreen ()
    {
        // Passes null and zeros to EventDispatcher; the screen content is added later, by
        // setCommand.
        super(null, 0, 0);
    }
    
    // Create an item for displaying a small amount of text
    
    private LabelItem createLabel (String text)
    {
        LabelItem item;
        
        // Passes -1 for the background, line and highlight colours that createTextItem hands to
        // LabelItem, with alignment 2. Screen titles and prompts all use this form.
        item = createTextItem(text, -1, -1, -1, 2);
        
        return item;
    }

    // Create an interactive item for advancing to the next screen
    
    private LabelItem createSelectableLabel (String text, int command, int columnWidth, int cellSpacing)
    {
        LabelItem item;
        
        // Alignment 1 and set colours give buttons a different look from plain labels. The command
        // holds only the code; callers that need parameters append them afterwards through
        // getCommand().params.
        item = createTextItem(text, 0x00008000, 0x00008000, 0x00004000, 1);
        item.setCommand(new ActionEvent(command));
        // Width becomes the shared column width, and the height grows by cellSpacing. Callers pass
        // gapH, so buttons are 2 pixels taller than their text on wide displays and keep their
        // text height on narrow ones, where gapH is 0.
        item.setSize(columnWidth, item.getHeight() + cellSpacing);
        item.setFlags(Widget.STRETCH_X);
        
        return item;
    }

    // Create an item for displaying a small amount of text
    
    private static LabelItem createTextItem (String str, int backColor, int lineColor, int highlightColor, int align)
    {
        // All labels share SquadScreen.font. Only the text, the three colours and the alignment
        // change, and the other LabelItem arguments keep the values written here.
        return new LabelItem(str, SquadScreen.font, align, 1, 0, null, -1, 0, backColor, null, -1, lineColor, highlightColor);
    }
    
    // Create an item for displaying a small amount of text on a hue background
    
    private static LabelItem createStyledText (String str, int alignH, int tag, int backColor, int fontColor, int textAlign, ImageRegion img, int padding)
    {
        LabelItem item;
        
        // backColor is used both as the background and as the last colour argument, and textAlign
        // and the optional image region (null for plain text) with its padding come from the
        // caller.
        item = new LabelItem(str, SquadScreen.font, 2, textAlign, 2, img, padding, 3, backColor, null, -1, 0x00008000, backColor);
            
        return item;
    }
    
    // Create an interactive item for selecting from a small collection of options

    private static SelectorItem createOptionSelector (String label, String[] options, Object[] values, int current, int optionWidth, boolean divider, int command, boolean returnValue)
    {
        SelectorItem item;
        
        // options and values are parallel arrays, and current is the index of the option shown
        // first. Flag bit 2 is added only when divider is true; the game-length selector and both
        // controls selectors pass true.
        item = new SelectorItem(null, options, values, current, SquadScreen.font, 2, SquadScreen.font, 2, 1, 0x10 | (divider ? 2 : 0), 0x00c0ffc0, null, null, 0x00008000, -1, -1);
        // A positive optionWidth sets the width and adds STRETCH_X to the existing flags. The
        // formation selector passes 0 and keeps its natural size.
        if (optionWidth > 0)
        {
            item.setSize(optionWidth, item.getHeight());
            item.setFlags(item.getFlags() | Widget.STRETCH_X);
        }
        // Only a positive command attaches an ActionEvent, and returnValue then adds flag bits 4
        // and 0x20. The formation selector on screens 24 and 31 is the only caller that passes a
        // command (28) and returnValue true. All settings selectors pass 0 and get no command
        // here.
        if (command > 0)
        {
            item.setCommand(new ActionEvent(command));
            if (returnValue)
                item.setFlags(item.getFlags() | 4 | 0x20);
        }
        
        return item;
    }
    
    // Create an item for displaying multi-line text that can be cycled with the left- and right-arrow keys

    private static ScrollingTextItem createHeader (String str, int numRows, int columnWidth)
    {
        ScrollingTextItem item; 

        // numRows goes straight to ScrollingTextItem. Help and quick-start texts pass 0, and the
        // short message, about, outcome and sound prompt texts pass 1. columnWidth acts as
        // optionWidth does in createOptionSelector.
        item = new ScrollingTextItem(str, SquadScreen.font, 2, -1, numRows);
        if (columnWidth > 0)
        {
            item.setSize(columnWidth, item.getHeight());
            item.setFlags(item.getFlags() | Widget.STRETCH_X);
        }
        
        return item;
    }
    
    private static ColorBlock createSpacer (int height)
    {
        ColorBlock item;
        
        // Serves both as the vertical gap between items and, with height 0, as an empty cell that
        // keeps a row's column count when a slot has no content.
        item = new ColorBlock(height, -1);
        
        return item;
    }
    
    private static AnimatedImageItem createImageItem (Image img)
    {
        AnimatedImageItem item;
        
        // Callers then set the item to the image's own size and give it STRETCH_X.
        item = new AnimatedImageItem(img, 1, 1, 0, false, -1, -1, 0);
        
        return item;
    }
    
    private static StandingsRow createStandingsRow (StatBlock stat, int position, Tournament tournament, PlayerData[] reference)
    {
        StandingsRow item;
        int          points;
        
        // Points are the wins weighted by the tournament's points per win, plus the draws. For
        // example, 10 * 3 + 3 gives 33.
        points = stat.wins * tournament.pointsPerWin + stat.draws;
        // The position comes from the loop on screen 19 and is 1-based: row index 12 shows as
        // position 13.
        item = new StandingsRow(SquadScreen.font, 2, stat, position, tournament.round, points, reference, -1, -1, -1, -1);
        
        return item;
    }
    
    private static MatchRow createFixtureRow (Fixture match, boolean detailed, PlayerData[] reference, boolean compact)
    {
        MatchRow item;
        
        // detailed is true on the results screen (23) and the first match screen (25), and false
        // on the fixture list (20) and the line-up screen (21).
        item = new MatchRow(SquadScreen.font, 2, match, detailed, reference, false, -1, -1, -1, -1);
        
        return item;
    }
    
    private static PlayerRow createTeamButton (PlayerData player, boolean selectable, boolean showDetails, int command, int columnWidth, int backColor, int cellSpacing, int lineColor, int alignH)
    {
        PlayerRow item;
        
        // With command -1 the row gets no command; the team rows on screens 24, 31 and 35 pass -1
        // and only display. The team picker passes its own code and then appends page and slot
        // parameters, which needs the command set here.
        item = new PlayerRow(player, false, showDetails, SquadScreen.font, 2, lineColor, alignH, 3, backColor, -1, 0x00008000, backColor);
        if (command != -1)
            item.setCommand(new ActionEvent(command));
        // Unlike the selector factories, this replaces the flags with STRETCH_X instead of adding
        // it.
        if (columnWidth > 0)
        {
            item.setSize(columnWidth, item.getHeight());
            item.setFlags(Widget.STRETCH_X);
        }
        
        return item;
    }

    private static TableRow createSquadRow (Player player, boolean selectable, int cellSpacing, int command, boolean special, boolean misfit, int bonus)
    {
        TableRow item;
        int      backColor;
        
        // The default fill applies to every row not caught by the substitution check or the
        // pending-swap test below.
        backColor = 0x00c0ffc0;
        if (selectable)
        {
            // Players already in the substitution list can't be picked again
            for (int i = 0; i < Tournament.confirmedSubstitutions; i++)
            {
                // Only column 0 of the first confirmedSubstitutions rows is compared. Rows after
                // that, still pending, don't stop a player from being picked. A match also changes
                // the fill, so the row looks different from the others.
                if (player.number == Tournament.substitutions[i][0])
                {
                    selectable = false;
                    backColor = 0x00ffc0c0;
                    break;
                }
            }
        }
        
        // The player whose number equals SquadScreen.pendingSwapId gets a third fill whatever the
        // check above found, though that check may still have made the row unselectable.
        if (player.number == SquadScreen.pendingSwapId)
            item = new TableRow(SquadScreen.font, 2, player, special, misfit, bonus, 0x00c0c0ff, -1, 0x00008000, -1);
        else
            item = new TableRow(SquadScreen.font, 2, player, special, misfit, bonus, backColor, -1, 0x00008000, -1);
        // Callers pass gapH << 1, so rows are 4 pixels taller on wide displays and keep their
        // height on narrow ones.
        item.setSize(item.getWidth(), item.getHeight() + cellSpacing);
        if (selectable)
        {
            // Only selectable rows get the player number as their tag and a command. The command
            // has code 32 and a params vector holding the screen code, then the player number,
            // e.g. [24, 7] for player 7 on screen 24. Screens 24 and 31 compare these tags with
            // their focus index, so a rebuild whose first parameter is that number focuses the
            // same row.
            item.setTag(player.number);
            Vector params = new Vector();
            params.addElement(new Integer(command));
            params.addElement(new Integer(player.number));
            item.setCommand(new ActionEvent(32, params));
        }

        return item;
    }
    
    /**
     * Builds the screen for cmd.code and appends it, as one GridPanel, to cmd.state.items; the
     * return value is 0. The steps run in order: measure the display, choose grid and container,
     * clear softkeys and focus, fill items for the code, then place the container and softkey row.
     * cmd.params holds per-screen arguments and may be empty; screens 19, 24 and 31 also accept
     * null. A code with no case gets an empty menu plus the home softkey to code 1.
     */
    final protected int setCommand (ActionEvent cmd)
    {
        Vector              control;
        Vector              parent;
        Vector              items;
        GridPanel           panel;
        ItemMenu            menuContainer;
        SelectionPanel      softkeys;
        LabelItem           item;
        int                 displayWidth;
        int                 backCommand;
        int                 itemPadding;
        int                 gapV, gapH;
        int                 screenWidth;
        
        // control holds the per-screen arguments, and parent is the list that receives the built
        // panel.
        control = cmd.params;
        parent  = cmd.state.items;
        // The state keeps the first code built into it. Later commands on the same state leave
        // stateId as it is.
        if (cmd.state.stateId == 0)
            cmd.state.stateId = cmd.code;
        
        items        = new Vector();
        displayWidth = ScreenCanvas.getCurrent().getWidth();
        backCommand  = 0;
        FontRegistry.getInstance();
        
        // Displays under 240 pixels get tighter spacing. itemPadding, the width shared by all
        // buttons, is the width of the instructions title plus 4 or 10. gapV spaces items
        // vertically and gapH enlarges buttons and rows. screenWidth is 90% of the display in both
        // branches: 176 gives 158 and 240 gives 216.
        if (displayWidth < 240)
        {
            itemPadding  = SquadScreen.font.stringWidth(Strings.instructionsTitle) + 4;
            gapV         = 1;
            gapH         = 0;
            screenWidth  = (displayWidth * 9) / 10;
        }
        else
        {
            itemPadding  = SquadScreen.font.stringWidth(Strings.instructionsTitle) + 10;
            gapV         = 2;
            gapH         = 2;
            screenWidth  = (displayWidth * 9) / 10;
        }
        
        // The title screen uses a grid of 5 rows and 2 columns for its images, caption, menu and
        // softkeys. All other screens use 2 rows of 1 column, the menu above the softkey row.
        if (cmd.code == 1)
        {
            panel = new GridPanel(5, 2, 16777215, 0, true);
            if (titleMenu == null)
            {
                titleMenu = new ItemMenu(true);
                titleMenu.setFlags(3);
            }
            menuContainer = titleMenu;
        }
        else
        {
            panel = new GridPanel(2, 1, 16777215, 0, true);
            menuContainer = new ItemMenu(true);
            // Both branches set flags 3. The listed codes differ only in skipping the menu
            // background image, which every other code loads.
            switch (cmd.code) 
            {
            case 15:
            case 16:
            case 26:
            case 35:
            case 36:
            case 37:
            case 38:
            case 95:
                menuContainer.setFlags(3);
                break;
            default :
                menuContainer.setFlags(3);
                menuContainer.setBackgroundImage(GameMidlet.loadImage("/gfx-menu2.png"), 0, 2);
                break;
            }
        }
        // Cleared before building so no softkey or focus from the previous screen remains; the
        // code below sets them again where the screen needs them.
        SquadScreen.leftSoftkey  = null;
        SquadScreen.rightSoftkey  = null;
        focusPanel       = null;
        focusRow         = null;
        focusItem        = null;
        
        switch (cmd.code) 
        {
        case 1: // Title screen
            {
                Image  image;
                Image  image2;
                Widget temp;
                
                image = GameMidlet.loadImage("/gfx-title.png");
                temp = createImageItem(image);
                temp.setSize(image.getWidth(), image.getHeight());
                temp.setFlags(Widget.STRETCH_X);
                // The title menu's buttons get 8 or 10 extra pixels of width over the other
                // screens.
                if (displayWidth < 240)
                    itemPadding += 8;
                else
                    itemPadding += 10;
                
                // Row 0 is an empty spacer two thirds as tall as the title image, e.g. 60 pixels
                // for a 90-pixel image, which moves the title down. Rows 1 and 2 hold the title
                // image and the caption, and row 3 holds the menu art in column 0, next to the
                // menu that is placed in column 1 at the end of setCommand.
                panel.setCell(0, 0, new LayoutCell(panel, createSpacer((2 * image.getHeight()) / 3), 0, (2 * image.getHeight()) / 3, 16777215, 1, 1, 2, 1, 1));
                panel.setCell(1, 0, new LayoutCell(panel, temp, image.getWidth(), image.getHeight(), 16777215, 1, 1, 2, 1, 1));
                
                temp = createLabel("- INTERNATIONAL EDITION -");
                panel.setCell(2, 0, new LayoutCell(panel, temp, 0, temp.getHeight(), 16777215, 1, 1, 2, 1, 1));
                
                image2 = GameMidlet.loadImage("/gfx-menu1.png");
                temp = createImageItem(image2);
                temp.setSize(image2.getWidth(), image2.getHeight());
                temp.setFlags(Widget.STRETCH_X);
                panel.setCell(3, 0, new LayoutCell(panel, temp, image2.getWidth(), image2.getHeight(), 16777215, 1, 2, 1, 1, 1));
                
                // Each button carries a code; 3, 7, 8, 29 and 99 are the practice, options,
                // instructions, about and quit screens built by the cases below.
                items.addElement(createSelectableLabel(Strings.friendlyMode, 2, itemPadding, gapH));
                items.addElement(createSpacer(gapV));
                items.addElement(createSelectableLabel(Strings.practiceMode, 3, itemPadding, gapH));
                items.addElement(createSpacer(gapV));
                items.addElement(createSelectableLabel(Strings.optionsMenu, 7, itemPadding, gapH));
                items.addElement(createSpacer(gapV));
                items.addElement(createSelectableLabel(Strings.instructionsMenu, 8, itemPadding, gapH));
                items.addElement(createSpacer(gapV));
                items.addElement(createSelectableLabel(Strings.aboutMenu, 29, itemPadding, gapH));
                items.addElement(createSpacer(gapV));
                items.addElement(createSelectableLabel(Strings.exitLabel, 99, itemPadding, gapH));
            }
            break;

    	    // Menu selections

    	case 3: // Practice mode menu
    	    // Each sub-menu starts with its title label and a double gap (gapV << 1), followed by
    	    // buttons separated by single gaps.
    	    items.addElement(createLabel(Strings.practiceMode));
    	    items.addElement(createSpacer(gapV << 1));
    	    items.addElement(createSelectableLabel(Strings.redVsBlueLabel, 48, itemPadding, gapH));
    	    items.addElement(createSpacer(gapV));
    	    items.addElement(createSelectableLabel(Strings.penaltiesLabel, 49, itemPadding, gapH));
    	    break;
    	case 7: // Options menu
    	    items.addElement(createLabel(Strings.optionsMenu));
    	    items.addElement(createSpacer(gapV << 1));
    	    // The four buttons open the settings screens 11 to 14 below, each of which sets the
    	    // Back softkey to return here.
    	    items.addElement(createSelectableLabel(Strings.gfxLabel, 11, itemPadding, gapH));
    	    items.addElement(createSpacer(gapV));
    	    items.addElement(createSelectableLabel(Strings.sfxLabel, 12, itemPadding, gapH));
    	    items.addElement(createSpacer(gapV));
    	    items.addElement(createSelectableLabel(Strings.gameLabel, 13, itemPadding, gapH));
    	    items.addElement(createSpacer(gapV));
    	    items.addElement(createSelectableLabel(Strings.controlsLabel, 14, itemPadding, gapH));
            break;
	
        case 8: // Instructions menu
    	    items.addElement(createLabel(Strings.instructionsMenu));
    	    items.addElement(createSpacer(gapV << 1));
    	    // Quick start (36), controls help (15) and game help (16) are built below; 15 and 36
    	    // link onward, and Main buttons return to this menu.
    	    items.addElement(createSelectableLabel(Strings.quickStartLabel, 36, itemPadding, gapH));
    	    items.addElement(createSpacer(gapV));
    	    items.addElement(createSelectableLabel(Strings.controlsLabel, 15, itemPadding, gapH));
    	    items.addElement(createSpacer(gapV));
    	    items.addElement(createSelectableLabel(Strings.gameLabel, 16, itemPadding, gapH));
    	    break;
    	    
    	    // Options
	
        case 11: // Changing graphics settings
            {
                int    optionWidth;
                Widget temp;
                
        	    // Each selector is 1.5 times the button width, and each caption is twice that
        	    // width and 2 pixels shorter than its text, e.g. itemPadding 80 gives 120-pixel
        	    // selectors and 160-pixel captions. The other settings screens (12 to 14) use the
        	    // same sizing.
        	    optionWidth = (itemPadding * 3) / 2;
        	    items.addElement(createLabel(Strings.gfxOptionsTitle));
        	    items.addElement(createSpacer(gapV << 1));
        	    temp = createLabel(Strings.graphicsLabel);
        	    temp.setSize(itemPadding * 2, temp.getHeight() - 2);
        	    temp.setFlags(Widget.STRETCH_X);
        	    items.addElement(temp);
        	    // For graphics size and pitch style the stored setting is the option index itself:
        	    // Settings.pitchStyle 3 starts on the fourth option, Strings.horizontalLabel.
        	    items.addElement(createOptionSelector(null, new String[] {Strings.smallLabel, Strings.mediumLabel}, new Object[] {new Integer(0), new Integer(1)}, Settings.graphicsSize, optionWidth, false, 0, false));
        	    items.addElement(createSpacer(gapV));
        	    temp = createLabel(Strings.pitchLabel);
        	    temp.setSize(itemPadding * 2, temp.getHeight() - 2);
        	    temp.setFlags(Widget.STRETCH_X);
        	    items.addElement(temp);
        	    items.addElement(createOptionSelector(null, new String[] {Strings.randomOption, Strings.checkedLabel, Strings.verticalLabel, Strings.horizontalLabel, Strings.lightLabel, Strings.darkLabel}, new Object[] {new Integer(0), new Integer(1), new Integer(2), new Integer(3), new Integer(4), new Integer(5)}, Settings.pitchStyle, optionWidth, false, 0, false));
        	    items.addElement(createSpacer(gapV << 1));
        	    // Save carries code 93 on all four settings screens, and backCommand 7 turns the
        	    // left softkey into Back to the options menu.
        	    items.addElement(createSelectableLabel(Strings.saveLabel, 93, itemPadding, gapH));
        	    backCommand = 7;
            }
    	    break;
    	    
        case 12: // Changing sound settings
            {
                int    optionWidth;
                Widget temp;
                
        	    optionWidth = (itemPadding * 3) / 2;
        	    items.addElement(createLabel(Strings.sfxOptionsTitle));
        	    items.addElement(createSpacer(gapV << 1));
        	    temp = createLabel(Strings.soundLabel);
        	    temp.setSize(itemPadding * 2, temp.getHeight() - 2);
        	    temp.setFlags(Widget.STRETCH_X);
        	    items.addElement(temp);
        	    // Boolean settings map true to index 0 (On) and false to 1 (Off), matching the
        	    // option order.
        	    items.addElement(createOptionSelector(null, new String[] {Strings.onLabel, Strings.offLabel}, new Object[] {new Integer(0), new Integer(1)}, (Settings.soundOn?0:1), optionWidth, false, 0, false));
        	    items.addElement(createSpacer(gapV));
        	    temp = createLabel(Strings.menuMusicLabel);
        	    temp.setSize(itemPadding * 2, temp.getHeight() - 2);
        	    temp.setFlags(Widget.STRETCH_X);
        	    items.addElement(temp);
        	    items.addElement(createOptionSelector(null, new String[] {Strings.onLabel, Strings.offLabel}, new Object[] {new Integer(0), new Integer(1)}, (Settings.menuMusic?0:1), optionWidth, false, 0, false));
        	    items.addElement(createSpacer(gapV));
        	    temp = createLabel(Strings.gameSfxLabel);
        	    temp.setSize(itemPadding * 2, temp.getHeight() - 2);
        	    temp.setFlags(Widget.STRETCH_X);
        	    items.addElement(temp);
        	    items.addElement(createOptionSelector(null, new String[] {Strings.onLabel, Strings.offLabel}, new Object[] {new Integer(0), new Integer(1)}, (Settings.gameSfx?0:1), optionWidth, false, 0, false));
        	    items.addElement(createSpacer(gapV));
        	    temp = createLabel(Strings.gameBuzzLabel);
        	    temp.setSize(itemPadding * 2, temp.getHeight() - 2);
        	    temp.setFlags(Widget.STRETCH_X);
        	    items.addElement(temp);
        	    items.addElement(createOptionSelector(null, new String[] {Strings.onLabel, Strings.offLabel}, new Object[] {new Integer(0), new Integer(1)}, (Settings.gameBuzz?0:1), optionWidth, false, 0, false));
        	    items.addElement(createSpacer(gapV << 1));
        	    items.addElement(createSelectableLabel(Strings.saveLabel, 93, itemPadding, gapH));
        	    backCommand = 7;
            }
    	    break;
	
        case 13: // Changing game settings
            {
                int    optionWidth;
                Widget temp;
                
        	    optionWidth = (itemPadding * 3) / 2;
        	    items.addElement(createLabel(Strings.gameOptionsTitle));
        	    items.addElement(createSpacer(gapV << 1));
        	    temp = createLabel(Strings.difficultyLabel);
        	    temp.setSize(itemPadding * 2, temp.getHeight() - 2);
        	    temp.setFlags(Widget.STRETCH_X);
        	    items.addElement(temp);
        	    items.addElement(createOptionSelector(null, new String[] {Strings.normalLabel, Strings.hardLabel}, new Object[] {new Integer(0), new Integer(1)}, Settings.difficulty, optionWidth, false, 0, false));
        	    items.addElement(createSpacer(gapV));
        	    temp = createLabel(Strings.gameLengthLabel);
        	    temp.setSize(itemPadding * 2, temp.getHeight() - 2);
        	    temp.setFlags(Widget.STRETCH_X);
        	    items.addElement(temp);
        	    items.addElement(createOptionSelector(null, new String[] {"1", "3", "5"}, new Object[] {new Integer(1), new Integer(3), new Integer(5)}, Settings.matchLength, optionWidth, true, 0, false));
        	    items.addElement(createSpacer(gapV));
        	    temp = createLabel(Strings.replayLabel);
        	    temp.setSize(itemPadding * 2, temp.getHeight() - 2);
        	    temp.setFlags(Widget.STRETCH_X);
        	    items.addElement(temp);
        	    items.addElement(createOptionSelector(null, new String[] {Strings.onLabel, Strings.offLabel}, new Object[] {new Integer(0), new Integer(1)}, (Settings.replay?0:1), optionWidth, false, 0, false));
        	    items.addElement(createSpacer(gapV));
        	    temp = createLabel(Strings.cpuTacticsLabel);
        	    temp.setSize(itemPadding * 2, temp.getHeight() - 2);
        	    temp.setFlags(Widget.STRETCH_X);
        	    items.addElement(temp);
        	    items.addElement(createOptionSelector(null, new String[] {Strings.randomOption, Strings.defaultLabel}, new Object[] {new Integer(0), new Integer(1)}, (Settings.randomFormation?0:1), optionWidth, false, 0, false));
        	    items.addElement(createSpacer(gapV));
        	    temp = createLabel(Strings.windLabel);
        	    temp.setSize(itemPadding * 2, temp.getHeight() - 2);
        	    temp.setFlags(Widget.STRETCH_X);
        	    items.addElement(temp);
        	    items.addElement(createOptionSelector(null, new String[] {Strings.onLabel, Strings.offLabel}, new Object[] {new Integer(0), new Integer(1)}, (Settings.wind?0:1), optionWidth, false, 0, false));
        	    items.addElement(createSpacer(gapV << 1));
        	    items.addElement(createSelectableLabel(Strings.saveLabel, 93, itemPadding, gapH));
        	    backCommand = 7;
            }
    	    break;
	
        case 14: // Changing control settings
            {
                int    optionWidth;
                Widget temp;
                
        	    optionWidth = (itemPadding * 3) / 2;
        	    items.addElement(createLabel(Strings.controlsOptionsTitle));
        	    items.addElement(createSpacer(gapV << 1));
        	    temp = createLabel(Strings.typeLabel);
        	    temp.setSize(itemPadding * 2, temp.getHeight() - 2);
        	    temp.setFlags(Widget.STRETCH_X);
        	    items.addElement(temp);
        	    items.addElement(createOptionSelector(null, new String[] {Strings.fourWayLabel, Strings.eightWayLabel, Strings.joystickLabel}, new Object[] {new Integer(2), new Integer(3), new Integer(4)}, Settings.controlMode, optionWidth, true, 0, false));
        	    items.addElement(createSpacer(gapV));
        	    temp = createLabel(Strings.releaseAsFireLabel);
        	    temp.setSize(itemPadding * 2, temp.getHeight() - 2);
        	    temp.setFlags(Widget.STRETCH_X);
        	    items.addElement(temp);
        	    items.addElement(createOptionSelector(null, new String[] {Strings.yesLabel, Strings.noLabel}, new Object[] {new Integer(0), new Integer(1)}, (Settings.releaseAsFire?0:1), optionWidth, true, 0, false));
        	    items.addElement(createSpacer(gapV << 1));
        	    items.addElement(createSelectableLabel(Strings.saveLabel, 93, itemPadding, gapH));
        	    backCommand = 7;
            }
    	    break;
	
        case 15: // Controls help
    	    items.addElement(createLabel(Strings.controlsLabel));
    	    items.addElement(createSpacer(gapV << 1));
    	    // Help text is a multi-row header as wide as screenWidth. Next goes to game help (16),
    	    // and Main goes to the instructions menu (8).
    	    items.addElement(createHeader(Strings.controlsHelpText, 0, screenWidth));
    	    items.addElement(createSpacer(gapV << 1));
    	    items.addElement(createSelectableLabel(Strings.nextLabel, 16, itemPadding, gapH));
    	    items.addElement(createSpacer(gapV));
    	    items.addElement(createSelectableLabel(Strings.mainLabel, 8, itemPadding, gapH));
    	    break;
	
        case 16: // Game help
    	    items.addElement(createLabel(Strings.gameLabel));
    	    items.addElement(createSpacer(gapV << 1));
    	    items.addElement(createHeader(Strings.pauseReplayHelpText, 0, screenWidth));
    	    items.addElement(createSpacer(gapV << 1));
    	    items.addElement(createSelectableLabel(Strings.mainLabel, 8, itemPadding, gapH));
    	    break;
	
            // Player and team selection
            
        case 17: 
        // Team picker over pages of up to 24 teams, two per row. 17 shows the team prompt and 18
        // the opponent or CPU-teams prompt, and the two differ only in prompt, paging buttons and
        // back command. Parameters are the page, then the slot on that page to focus: [1, 5]
        // focuses team 24 + 5 = 29.
        case 18: // Selecting a team
            {
                PlayerData[]   reference;
                Tournament     tournament;
                int            pageNum;
                int            matchIndex;
                int            nameWidth;
                int            maxWidth;
                int            columnWidth;
                int            remaining;
                int            rowCount;
                LabelItem      next;
                
                reference     = SquadScreen.teams;
                tournament     = SquadScreen.tournaments[SquadScreen.tournamentIndex];
                pageNum       = 0;
                matchIndex    = -1;

                // control isn't null-checked here, so these codes expect a vector, possibly empty;
                // an empty one means page 0 and no focus.
                if (control.size() > 0)
                {
                    pageNum = Integer.parseInt(control.elementAt(0).toString());
                    if (control.size() > 1)
                    {
                        // The slot counts from the start of the page; adding pageNum * 24 turns it
                        // into an index into SquadScreen.teams, the same value each button gets as
                        // its tag.
                        matchIndex = Integer.parseInt(control.elementAt(1).toString());
                        if (pageNum > 0)
                            matchIndex += (pageNum * 12) << 1;
                    }
                }
                
                items.addElement(createLabel(tournament.typeName));
                maxWidth = 0;
                // Column width is the widest team name plus the font's character height plus 10,
                // e.g. names up to 70 pixels with a 12-pixel character height give 70 + 22 = 92.
                for (int i = 0; i < reference.length; ++i)
                {
                    if ((nameWidth = SquadScreen.font.stringWidth(reference[i].name)) > maxWidth)
                        maxWidth = nameWidth;
                }
                columnWidth = maxWidth + (SquadScreen.font.getCharHeight() + 2 + 8);
                
                // Teams are shown two to a row, at most 12 rows (24 teams) per page
                remaining = tournament.teamCount;
                // Teams picked on the other pages are counted here, those on this page below.
                for (int i = 0; i < reference.length; ++i)
                    if (i / 24 != pageNum && (reference[i].flags & 0x03) != 0)
                        --remaining;
                // Half the team count rounded up, capped at 12: 19 teams give 10 rows and 30 give
                // 12. The same count is used on every page, so on page 1 of 30 teams rows 0 to 2
                // hold teams 24 to 29 and the remaining rows hold only spacers.
                rowCount = Math.min(12, (reference.length / 2) + (reference.length % 2));
                for (int i = 0; i < rowCount; ++i)
                {
                    SelectionPanel row = new SelectionPanel(-1, -1);
                    // Rows are tagged -7 down to -18, apart from the non-negative team indices
                    // used as button tags.
                    row.setTag(-7 - i);
                    row.setFlags(1);
                    for (int column = 0; column < 2; ++column)
                    {
                        int teamIndex = ((pageNum * 12) << 1) + (i << 1) + column;
                        if (teamIndex < reference.length)
                        {
                            PlayerData master = reference[teamIndex];
                            int        fill;
                            // Teams with flag bit 0x01 or 0x02 get their own fill colour, and each
                            // one lowers the count of teams still to pick.
                            if ((master.flags & 0x01) != 0)
                            {
                                fill = 0x00c0c0ff;
                                --remaining;
                            }
                            else if ((master.flags & 0x02) != 0)
                            {
                                fill = 0x00ffc0c0;
                                --remaining;
                            }
                            else
                                fill = 0x00c0ffc0;
                            // Each button carries this screen's own code, so picking a team sends
                            // 17 or 18 again with the parameters appended next.
                            Widget tag = createTeamButton(master, false, false, cmd.code, columnWidth, fill, 2, 0, 0);
                            tag.setTag(teamIndex);
                            // Page and slot within the page (0 to 23) are appended, the form the
                            // parsing above expects. Slot 5 on page 1 is sent as [1, 5] and
                            // becomes team 29.
                            tag.getCommand().params.addElement(new Integer(pageNum));
                            tag.getCommand().params.addElement(new Integer((i << 1) + column));
                            tag.setSize(tag.getWidth(), tag.getHeight());
                            row.addChild(tag);
                            // Focus lands on the button of the team passed in by the previous
                            // selection, inside the row that holds it.
                            if (teamIndex == matchIndex)
                            {
                                focusPanel = menuContainer;
                                focusRow   = row;
                                focusItem  = tag;
                            }
                        }
                        else
                            row.addChild(createSpacer(0));
                    }

                    items.addElement(row);
                    items.addElement(createSpacer(gapV));
                }
                
                // Code 17 puts its prompt after the title and leaves backCommand 0, so its left
                // softkey is the home one. Paging knows two pages: page 0 offers Next with page 1,
                // and any later page offers Prev with page 0.
                if (cmd.code == 17)
                {
                    items.insertElementAt(createLabel(Strings.selectTeamPrompt), 1);
                    items.addElement(createSpacer(gapV << 1));
                    if (pageNum > 0)
                    {
                        next = createSelectableLabel(Strings.prevLabel, 17, itemPadding, gapH);
                        next.getCommand().params.addElement(new Integer(0));
                        items.addElement(next);
                    }
                    else
                    {
                        next = createSelectableLabel(Strings.nextLabel, 17, itemPadding, gapH);
                        next.getCommand().params.addElement(new Integer(1));
                        items.addElement(next);
                    }
                    items.addElement(createSpacer(gapV));
                    // Random keeps the page and passes slot -1. On page 0 that index matches no
                    // button; on page 1 it becomes -1 + 24 = 23, a team on page 0, so again no
                    // button here takes focus.
                    next = createSelectableLabel(Strings.randomLabel, 17, itemPadding, gapH);
                    next.getCommand().params.addElement(new Integer(pageNum));
                    next.getCommand().params.addElement(new Integer(-1));
                    items.addElement(next);
                    break;
                }
                
                // Type 0 asks for one opponent. Other types show remaining and teamCount - 1:
                // teamCount 8 with two teams flagged gives "SELECT 6 (7) CPU TEAMS".
                if (tournament.type == 0)
                    next = createLabel(Strings.selectOpponentPrompt);
                else
                    next = createLabel("SELECT " + remaining + " (" + (tournament.teamCount - 1) + ") CPU TEAMS");
                items.insertElementAt(next, 1);
                items.addElement(createSpacer(gapV << 1));
                if (pageNum > 0)
                {
                    next = createSelectableLabel(Strings.prevLabel, 18, itemPadding, gapH);
                    next.getCommand().params.addElement(new Integer(0));
                    items.addElement(next);
                }
                else
                {
                    next = createSelectableLabel(Strings.nextLabel, 18, itemPadding, gapH);
                    next.getCommand().params.addElement(new Integer(1));
                    items.addElement(next);
                }
                items.addElement(createSpacer(gapV));
                next = createSelectableLabel(Strings.randomLabel, 18, itemPadding, gapH);
                next.getCommand().params.addElement(new Integer(pageNum));
                next.getCommand().params.addElement(new Integer(-1));
                items.addElement(next);
                // On code 18 the Back softkey returns to the team picker (17).
                backCommand = 17;
            }
            break;
	
        case 19: // Displaying league/group standings
            {
                PlayerData[]   reference;
                Tournament     tournament;
                int            firstRow;
                int            group;
                int            lastRow;
                LabelItem      next;
                
                // Like the team picker, this reads the tournament chosen by
                // SquadScreen.tournamentIndex.
                reference = SquadScreen.teams;
                tournament = SquadScreen.tournaments[SquadScreen.tournamentIndex];
                firstRow  = 0;
                
                // With several groups the parameter selects the group; a single table
                // of more than 12 teams is split into pages of 12
                if (control != null && control.size() > 0)
                {
                    if (tournament.groups.length > 1)
                        group = Integer.parseInt(control.elementAt(0).toString());
                    else
                    {
                        // One table only: parameter 1 starts at row 12 and parameter 0 at row 0.
                        firstRow = Integer.parseInt(control.elementAt(0).toString()) * 12;
                        group = tournament.userGroup;
                    }
                }
                else
                    group = tournament.userGroup;
                // 20 teams with parameter 1 show rows 12 to 19 as positions 13 to 20; a group of
                // 12 or fewer runs from firstRow to its end.
                if (tournament.groups[group].length > 12)
                    lastRow = Math.min(firstRow + 12, tournament.groups[group].length);
                else
                    lastRow = tournament.groups[group].length;
                // Adding 65 to the group number gives its letter: group 0 is 'A' and group 2 is
                // 'C'.
                if (tournament.groups.length > 1)
                    items.addElement(createLabel(Strings.groupPrefix + (char)(group + 65)));
                else
                    items.addElement(createLabel(tournament.typeName + Strings.tableSuffix));
                items.addElement(createSpacer(gapV << 1));
                for (int i = firstRow; i < lastRow; ++i)
                {
                    items.addElement(createStandingsRow(tournament.groups[group][i], i + 1, tournament, reference));
                    items.addElement(createSpacer(1));
                }
                items.addElement(createSpacer(gapV << 1));
                // Continue goes to 34 while hasRoundsLeft is true, and to the tournament-finished
                // screen (35) once none are left.
                if (tournament.hasRoundsLeft())
                    items.addElement(createSelectableLabel(Strings.continueLabel, 34, itemPadding, gapH));
                else
                    items.addElement(createSelectableLabel(Strings.continueLabel, 35, itemPadding, gapH));
                // Group buttons wrap around: with 4 groups, group 0 has previous 3 and next 1, and
                // group 3 has next 0.
                if (tournament.groups.length > 1)
                {
                    int prevGroup;
                    int nextGroup;
                    if (group > 0)
                        prevGroup = group - 1;
                    else
                        prevGroup = tournament.groups.length - 1;
                    if (group < tournament.groups.length - 1)
                        nextGroup = group + 1;
                    else
                        nextGroup = 0;
                    items.addElement(createSpacer(gapV));
                    next = createSelectableLabel(Strings.prevGroupLabel, 19, itemPadding, gapH);
                    next.getCommand().params.addElement(new Integer(prevGroup));
                    items.addElement(next);
                    items.addElement(createSpacer(gapV));
                    next = createSelectableLabel(Strings.nextGroupLabel, 19, itemPadding, gapH);
                    next.getCommand().params.addElement(new Integer(nextGroup));
                    items.addElement(next);
                    // Screens with several groups end here, so the Top and Bottom buttons below
                    // appear only for a single table.
                    break;
                }
                // Only two pages exist: page 0 offers Bottom with parameter 1, and the second page
                // offers Top with parameter 0.
                if (tournament.groups[group].length > 12)
                {
                    items.addElement(createSpacer(gapV));
                    if (firstRow > 0)
                    {
                        next = createSelectableLabel(Strings.topLabel, 19, itemPadding, gapH);
                        next.getCommand().params.addElement(new Integer(0));
                        items.addElement(next);
                        break;
                    }
                    next = createSelectableLabel(Strings.bottomLabel, 19, itemPadding, gapH);
                    next.getCommand().params.addElement(new Integer(1));
                    items.addElement(next);
                }
            }
            break;
            
        case 20: // Matches of the current round
            {
                PlayerData[]   reference;
                Tournament     tournament;
                
                reference     = SquadScreen.teams;
                tournament     = SquadScreen.tournaments[SquadScreen.tournamentIndex];
                // The title depends on type and round. Type 3 names rounds 2, 3 and 4 as
                // quarter-final, semi-final and final, and type 4 uses rounds 4, 5 and 6 for the
                // same titles. Other rounds and types get the generic next-round label.
                if (tournament.type == 0)
                    items.addElement(createLabel(Strings.friendlyMode));
                else if (tournament.type == 3)
                {
                    switch (tournament.round)
                    {
                    case 2:
                        items.addElement(createLabel(Strings.quarterFinalsTitle));
                        break;
                    case 3:
                        items.addElement(createLabel(Strings.semiFinalsTitle));
                        break;
                    case 4:
                        items.addElement(createLabel(Strings.finalTitle));
                        break;
                    default:
                        items.addElement(createLabel(Strings.nextRoundLabel));
                        break;
                    }
                }
                else if (tournament.type == 4)
                {
                    switch (tournament.round)
                    {
                    case 4:
                        items.addElement(createLabel(Strings.quarterFinalsTitle));
                        break;
                    case 5:
                        items.addElement(createLabel(Strings.semiFinalsTitle));
                        break;
                    case 6:
                        items.addElement(createLabel(Strings.finalTitle));
                        break;
                    default:
                        items.addElement(createLabel(Strings.nextRoundLabel));
                        break;
                    }
                }
                else
                    items.addElement(createLabel(Strings.nextRoundLabel));
                
                items.addElement(createSpacer(gapV << 1));
                // Only the first matchCount entries of matches are listed, without scores.
                for (int i = 0; i < tournament.matchCount; ++i)
                {
                    items.addElement(createFixtureRow(tournament.matches[i], false, reference, false));
                    items.addElement(createSpacer(1));
                }
                items.addElement(createSpacer(gapV << 1));
                // Goes to the team status screen (24) when hasUserMatch finds the user in this
                // round, otherwise to the results (23).
                if (tournament.hasUserMatch(reference))
                    items.addElement(createSelectableLabel(Strings.continueLabel, 24, itemPadding, gapH));
                else
                    items.addElement(createSelectableLabel(Strings.continueLabel, 23, itemPadding, gapH));
                // Back to CPU team selection (18) is offered only up to round 1; later rounds get
                // the home softkey.
                if (tournament.round <= 1)
                    backCommand = 18;
            }
            break;
	    
        case 21: // Line-ups of both teams of the next match
            {
                PlayerData[]   reference;
                Fixture        match;
                MatchCanvas     matchState;
                ImageRegion    region;
                SelectionPanel row;
                ItemMenu       menu;
                Vector         list;
                Image          image;
                Image          image2;
                
                reference  = SquadScreen.teams;
                // findActivePair gives the fixture for the header row, while the two columns below
                // list matchView's home and away line-ups.
                match      = SquadScreen.findActivePair();
                matchState = SquadScreen.matchView;
                region     = null;
                items.addElement(createLabel(Strings.lineupLabel));
                items.addElement(createSpacer(gapV << 1));
                items.addElement(createFixtureRow(match, false, reference, false));
                items.addElement(createSpacer(gapV << 1));

                row = new SelectionPanel(-1, -1);

                menu = new ItemMenu();
                list = new Vector();
                // Each team loads and recolours its own copy of the sprite sheet with its four
                // colours, so the two columns show each side's colours.
                image = Team.recolorImage(GameMidlet.loadImage("/gfx-sprites.png"), matchState.homeTeam.primaryColor, matchState.homeTeam.secondaryColor, matchState.homeTeam.accentColor, matchState.homeTeam.keeperColor);
                for (int i = 0; i < matchState.homeTeam.players.length; ++i)
                {
                    // region is set only for i 0 and 1, so player 0 gets the left half of the
                    // sheet and every later player keeps the right half.
                    if (i == 0)
                        region = new ImageRegion(image, 0, 0, image.getWidth() / 2, image.getHeight());
                    else if (i == 1)
                        region = new ImageRegion(image, image.getWidth() / 2, 0, image.getWidth() / 2, image.getHeight());
                    
                    // Home names pass 2 as text alignment and padding 2; away names below pass 0
                    // and 0, so the two columns line up toward each other.
                    list.addElement(createStyledText(matchState.homeTeam.players[i].label, -1, 0, 0x00c0ffc0, 2, 2, region, 2));
                    list.addElement(createSpacer(gapV));
                }
                menu.setItemsAt(ScreenCanvas.toArray(list), -2);
                row.addChild(menu);

                menu = new ItemMenu();
                list = new Vector();
                image2 = Team.recolorImage(GameMidlet.loadImage("/gfx-sprites.png"), matchState.awayTeam.primaryColor, matchState.awayTeam.secondaryColor, matchState.awayTeam.accentColor, matchState.awayTeam.keeperColor);
                for (int i = 0; i < matchState.awayTeam.players.length; ++i)
                {
                    if (i == 0)
                        region = new ImageRegion(image2, 0, 0, image2.getWidth() / 2, image2.getHeight());
                    else if (i == 1)
                        region = new ImageRegion(image2, image2.getWidth() / 2, 0, image2.getWidth() / 2, image2.getHeight());
                    
                    list.addElement(createStyledText(matchState.awayTeam.players[i].label, -1, 0, 0x00c0ffc0, 2, 0, region, 0));
                    list.addElement(createSpacer(gapV));
                }
                menu.setItemsAt(ScreenCanvas.toArray(list), -2);
                row.addChild(menu);

                // Both columns together span the display width minus two gaps.
                row.setSize(displayWidth - (gapV << 1), row.getHeight());
                row.setFlags(Widget.STRETCH_X);
                items.addElement(row);
                items.addElement(createSpacer(gapV << 1));
                items.addElement(createSelectableLabel(Strings.continueLabel, 22, itemPadding, gapH));
                // Back returns to the team status screen (24).
                backCommand = 24;
            }
            break;
	
        case 23: // Matches of the current round with their scores
            {
                PlayerData[]   reference;
                Tournament     tournament;
                
                reference = SquadScreen.teams;
                tournament = SquadScreen.tournaments[SquadScreen.tournamentIndex];
                items.addElement(createLabel(Strings.resultsTitle));
                items.addElement(createSpacer(gapV << 1));
                for (int i = 0; i < tournament.matchCount; ++i)
                {
                    // Unlike screen 20, rows are detailed here, so the results of the round are
                    // shown.
                    items.addElement(createFixtureRow(tournament.matches[i], true, reference, false));
                    items.addElement(createSpacer(1));
                }
                items.addElement(createSpacer(gapV << 1));
                // Continue target by type: 2 goes to the standings (19); 3 goes to 34 or, with no
                // rounds left, 35; 4 goes to the standings before round 4 and to 34 after, or to
                // 35 at the end. Any other type returns to the title (1).
                switch (tournament.type)
                {
                case 2:
                    items.addElement(createSelectableLabel(Strings.continueLabel, 19, itemPadding, gapH));
                    break;
                case 3:
                    if (tournament.hasRoundsLeft())
                        items.addElement(createSelectableLabel(Strings.continueLabel, 34, itemPadding, gapH));
                    else
                        items.addElement(createSelectableLabel(Strings.continueLabel, 35, itemPadding, gapH));
                    break;
                case 4:
                    if (tournament.hasRoundsLeft())
                    {
                        if (tournament.round < 4)
                            items.addElement(createSelectableLabel(Strings.continueLabel, 19, itemPadding, gapH));
                        else
                            items.addElement(createSelectableLabel(Strings.continueLabel, 34, itemPadding, gapH));
                    }
                    else
                        items.addElement(createSelectableLabel(Strings.continueLabel, 35, itemPadding, gapH));
                    break;
                default:
                    items.addElement(createSelectableLabel(Strings.continueLabel, 1, itemPadding, gapH));
                    break;
                }
            }
            break;
            
        case 24: // User's team status between matches
        case 31: // A team's status
            {
                MatchCanvas     matchState;
                PlayerData     master;
                Team           lineup;
                PlayerRecord   player;
                SelectionPanel reverse;
                ItemMenu       menu;
                ItemMenu       menu2;
                Vector         list;
                Vector         list2;
                FormationView  snapshot;
                Widget         tag;
                LabelItem      next;
                String         message;
                String[]       formations;
                boolean        editable;
                int            matchIndex;
                int            totalHeight;
                int            remaining;
                
                matchState = SquadScreen.matchView;
                editable   = false;
                matchIndex = -1;
                message    = null;
                // Parameter forms: none or null gives the selected team, editable. A String first
                // is a message shown at the bottom, for the selected team, read only. One other
                // value is a team index for getTeam, read only. Two or more make the first value
                // the tag to focus (a player number, or -100 for the formation selector),
                // editable.
                if (control != null && control.size() > 0)
                {
                    if (control.elementAt(0) instanceof String)
                    {
                        message = control.elementAt(0).toString();
                        master  = SquadScreen.getSelectedTeam();
                    }
                    else if (control.size() <= 1)
                        master = SquadScreen.getTeam(Integer.parseInt(control.elementAt(0).toString()));
                    else
                    {
                        matchIndex = Integer.parseInt(control.elementAt(0).toString());
                        master     = SquadScreen.getSelectedTeam();
                        editable   = true;
                    }
                }
                else
                {
                    master   = SquadScreen.getSelectedTeam();
                    editable = true;
                }
                // The side whose teamIndex equals the team's index is taken; any other team is
                // treated as the away side.
                if (master.index == matchState.homeTeam.teamIndex)
                    lineup = matchState.homeTeam;
                else
                    lineup = matchState.awayTeam;
                // 24 shows the tactics title and 31 the substitute title, but both build the same
                // two-column layout.
                if (cmd.code == 24)
                    items.addElement(createLabel(Strings.tacticsLabel));
                else
                    items.addElement(createLabel(Strings.substituteTitle));
                items.addElement(createSpacer(gapV << 1));
                // The team row spans the display width minus two gaps, with no command and details
                // on.
                items.addElement(createTeamButton(master, false, true, -1, displayWidth - (gapV << 1), 0x00c0ffc0, 2, 0, 0));
                items.addElement(createSpacer(gapV));
                items.addElement(createStyledText(Strings.skillsLine1, -1, 0, -1, 2, 1, null, 0));
                items.addElement(createStyledText(Strings.skillsLine2, -1, 0, -1, 2, 1, null, 0));
                items.addElement(createSpacer(gapV));

                reverse = new SelectionPanel(-1, -1);

                // Left column: the starting players
                menu = new ItemMenu();
                menu.setTag(1);
                list = new Vector();
                totalHeight = 0;
                for (int i = 0; i < lineup.players.length; ++i)
                {
                    // Starters are matched to the team record by shirt number. When none is found
                    // the row has no special mark, misfit flag or bonus. applyRole runs only on
                    // editable screens, and its result becomes the misfit flag.
                    if ((player = SquadScreen.findPlayerByNumber(master, lineup.players[i].number)) != null)
                    {
                        boolean misfit;
                        if (editable)
                            misfit = SquadScreen.applyRole(player, lineup.players[i], i, lineup.formationId);
                        else
                            misfit = false;
                        // The team's own screen (24) shows no bonus. The team status screen (31)
                        // shows each player's bonus.
                        if (cmd.code == 24)
                            tag = createSquadRow(lineup.players[i], editable, gapH << 1, cmd.code, player.special, misfit, 0);
                        else
                            tag = createSquadRow(lineup.players[i], editable, gapH << 1, cmd.code, player.special, misfit, player.bonus);
                    }
                    else
                        tag = createSquadRow(lineup.players[i], editable, gapH << 1, cmd.code, false, false, 0);
                    // Rows have player-number tags only when selectable, so focus can only land on
                    // a starter on an editable screen.
                    if (tag.getTag() == matchIndex)
                    {
                        focusPanel = menu;
                        focusRow   = reverse;
                        focusItem  = tag;
                    }
                    list.addElement(tag);
                    list.addElement(createSpacer(gapV));
                    // totalHeight sums each starter row plus one gap, the left column's height
                    // that the right column is padded to match.
                    totalHeight += tag.getHeight() + gapV;
                }
                
                menu.setItemsAt(ScreenCanvas.toArray(list), -2);
                reverse.addChild(menu);

                // Right column: formation view, formation choice and substitutes
                menu2 = new ItemMenu();
                menu2.setTag(2);
                list2 = new Vector();
                
                // The formation picture gets the same lineup the left column lists.
                snapshot = new FormationView(SquadScreen.font, 1, 0x00c0ffc0, GameMidlet.loadImage("/gfx-formation.png"));
                snapshot.setLineup(lineup);
                list2.addElement(snapshot);
                list2.addElement(createSpacer(gapV));
                // remaining starts as the left column's height minus the formation picture; the
                // lines below subtract each right-column item.
                remaining = totalHeight - (snapshot.getHeight() + gapV);
                
                formations = new String[] {"4-4-2", "4-3-3", "3-4-3", "4-2-4", "5-3-2", "4-5-1", "5-2-3", "3-5-2", "5-4-1"};
                if (editable)
                {
                    // formationId indexes the nine names. The selector gets command 28 with
                    // returnValue, tag -100 and the screen code as an extra parameter, so a focus
                    // index of -100 puts focus back on it.
                    tag = createOptionSelector(null, formations, new Object[] {new Integer(0), new Integer(1), new Integer(2), new Integer(3), new Integer(4), new Integer(5), new Integer(6), new Integer(7), new Integer(8)}, snapshot.getLineup().formationId, 0, false, 28, true);
                    tag.setTag(-100);
                    tag.getCommand().params.addElement(new Integer(cmd.code));
                    if (tag.getTag() == matchIndex)
                    {
                        focusPanel = menu2;
                        focusRow   = reverse;
                        focusItem  = tag;
                    }
                    list2.addElement(tag);
                    list2.addElement(createSpacer(gapV));
                    remaining -= (tag.getHeight() + gapV);
                }
                else
                {
                    // A read-only screen shows the formation name as text in the same slot, so the
                    // right column keeps the same order of items.
                    tag = createTextItem(formations[lineup.formationId], 0x00c0ffc0, -1, -1, 2);
                    list2.addElement(tag);
                    list2.addElement(createSpacer(gapV));
                    remaining -= (tag.getHeight() + gapV);
                }

                // Substitutes never get a misfit flag, and like starters they show a bonus only on
                // screen 31.
                for (int i = 0; i < lineup.subs.length; ++i)
                {
                    if ((player = SquadScreen.findPlayerByNumber(master, lineup.subs[i].number)) != null)
                    {
                        if (cmd.code == 24)
                            tag = createSquadRow(lineup.subs[i], editable, gapH << 1, cmd.code, player.special, false, 0);
                        else
                            tag = createSquadRow(lineup.subs[i], editable, gapH << 1, cmd.code, player.special, false, player.bonus);
                    }
                    else
                        tag = createSquadRow(lineup.subs[i], editable, gapH << 1, cmd.code, false, false, 0);
                    if (tag.getTag() == matchIndex)
                    {
                        focusPanel = menu2;
                        focusRow   = reverse;
                        focusItem  = tag;
                    }
                    list2.addElement(tag);
                    list2.addElement(createSpacer(gapV));
                    remaining -= (tag.getHeight() + gapV);
                }
                // E.g. 11 starters of 18 + 2 make 220; minus picture 60 + 2, selector 16 + 2 and 5
                // substitutes of 20 leaves 40. A 40-pixel spacer then goes in at index 3, just
                // after the formation item, pushing the substitutes down so both columns end
                // level. A result of zero or less adds nothing.
                if (remaining > 0)
                    list2.insertElementAt(createSpacer(remaining), 3);
                menu2.setItems(ScreenCanvas.toArray(list2));
                reverse.addChild(menu2);

                reverse.setSize(displayWidth - (gapV << 1), reverse.getHeight());
                reverse.setFlags(Widget.STRETCH_X);
                items.addElement(reverse);
                items.addElement(createSpacer(gapV << 1));
                // 24 continues to the line-ups (21). 31 shows the optional message and continues
                // to the pending-substitutions menu (45).
                if (cmd.code == 24)
                {
                    next = createSelectableLabel(Strings.continueLabel, 21, itemPadding, gapH);
                    items.addElement(next);
                }
                else
                {
                    if (message != null)
                        items.addElement(createHeader(message, 1, screenWidth));
                    items.addElement(createSpacer(gapV << 1));
                    next = createSelectableLabel(Strings.continueLabel, 45, itemPadding, gapH);
                    items.addElement(next);
                }
                // Without a focus index the continue button gets focus inside the main menu
                // container.
                if (matchIndex == -1)
                {
                    focusPanel = menuContainer;
                    focusItem  = next;
                }
                // Switches between the two teams: for another team a "your team" button sends 24
                // with no parameters (selected team, editable). Otherwise "opponent" passes the
                // opponent's index, which the one-value form shows read only.
                if (cmd.code == 24)
                {
                    items.addElement(createSpacer(gapV));
                    if (master != SquadScreen.getSelectedTeam())
                    {
                        items.addElement(createSelectableLabel(Strings.yourTeamLabel, 24, itemPadding, gapH));
                        break;
                    }
                    next = createSelectableLabel(Strings.opponentLabel, 24, itemPadding, gapH);
                    next.getCommand().params.addElement(new Integer(SquadScreen.getOpponentTeam().index));
                    items.addElement(next);
                }
            }
            break;
            
        case 25: // First match
            {
                PlayerData[]   reference;
                Tournament     tournament;
                
                reference = SquadScreen.teams;
                tournament = SquadScreen.tournaments[SquadScreen.tournamentIndex];
                items.addElement(createLabel(Strings.friendlyMode));
                items.addElement(createSpacer(gapV << 1));
                // Shows only the first fixture, with its detailed row, and Play Again leads to the
                // team status screen (24).
                items.addElement(createFixtureRow(tournament.matches[0], true, reference, false));
                items.addElement(createSpacer(gapV << 1));
                items.addElement(createSelectableLabel(Strings.playAgainLabel, 24, itemPadding, gapH));
            }
            break;
	
        case 26:
        case 36: // Display help
            items.addElement(createLabel("QUICK START"));
            items.addElement(createSpacer(gapV << 1));
            items.addElement(createHeader(Strings.quickStartText, 0, screenWidth));
            
            // Opened from the instructions menu (36), the screen links to controls help and back.
            // As code 26 it adds a hint and two buttons to the title.
            if (cmd.code == 36)
            {
                items.addElement(createSpacer(gapV << 1));
                items.addElement(createSelectableLabel(Strings.nextLabel, 15, itemPadding, gapH));
                items.addElement(createSpacer(gapV));
                items.addElement(createSelectableLabel(Strings.mainLabel, 8, itemPadding, gapH));
            }
            else
            {
                LabelItem next;
                
                items.addElement(createHeader(Strings.dontShowHint, 0, screenWidth));
                items.addElement(createSpacer(gapV << 1));
                items.addElement(createSelectableLabel(Strings.continueLabel, 1, itemPadding, gapH));
                items.addElement(createSpacer(gapV));
                // Both buttons send code 1; DON'T SHOW adds parameter 0 and Continue has none.
                next = createSelectableLabel("DON'T SHOW", 1, itemPadding, gapH);
                next.getCommand().params.addElement(new Integer(0));
                items.addElement(next);
            }
            break;
            
        case 29: // About
            // The version comes from the running GameMidlet instance, and the text shows as a
            // one-row header.
            items.addElement(createHeader("ESSENTIAL SOCCER\nVERSION " + GameMidlet.getInstance().getVersion()
                    + "\n\nCOPYRIGHT (C) 2008 GAMESTUDIO. ALL RIGHTS RESERVED.\n\nCONTACT SUPPORT(AT)GAMESTUDIO.EXAMPLE FOR SUPPORT.", 1, screenWidth));
            items.addElement(createSpacer(gapV << 1));
            items.addElement(createSelectableLabel(Strings.continueLabel, 1, itemPadding, gapH));
            break;

        case 35: // Tournament finished
            {
                PlayerData[]   reference;
                Tournament     tournament;
                PlayerData     master;
                Image          image;
                Widget         trophy;
                String         text;
                
                reference = SquadScreen.teams;
                tournament = SquadScreen.tournaments[SquadScreen.tournamentIndex];
                // getUserTeam returns the index used to look up the team shown in the winner row.
                master = SquadScreen.getTeam(tournament.getUserTeam());
                
                image = GameMidlet.loadImage("/gfx-menu3.png");
                trophy = createImageItem(image);
                trophy.setSize(image.getWidth(), image.getHeight());
                trophy.setFlags(Widget.STRETCH_X);
                
                // Types other than 2, 3 and 4 get no title line.
                switch (tournament.type)
                {
                case 2:
                    items.addElement(createLabel(Strings.leagueWinnerTitle));
                    break;
                case 3:
                    items.addElement(createLabel(Strings.cupWinnerTitle));
                    break;
                case 4:
                    items.addElement(createLabel(Strings.tournamentWinnerTitle));
                    break;
                default:
                    break;
                }

                items.addElement(createSpacer(gapV << 1));
                // A display-only team row (command -1) passing 1 for both line colour and
                // alignment, unlike the rows on screens 24 and 31.
                items.addElement(createTeamButton(master, false, false, -1, displayWidth - (gapV << 1), 0x00c0ffc0, 2, 1, 1));
                items.addElement(createSpacer(gapV << 1));
                items.addElement(trophy);
                items.addElement(createSpacer(gapV << 1));
                
                // Outcome 1 shows the gold cup text, 2 the silver medal text, and any other value
                // the commiseration text.
                switch (tournament.getUserOutcome(reference))
                {
                case 1:
                    text = Strings.goldCupText;
                    break;
                case 2:
                    text = Strings.silverMedalText;
                    break;
                default:
                    text = Strings.commiserationText;
                    break;
                }
                
                items.addElement(createHeader(text, 1, screenWidth));
                items.addElement(createSpacer(gapV << 1));
                items.addElement(createSelectableLabel(Strings.continueLabel, 1, itemPadding, gapH));
            }
            break;
	
        case 39: // The built-in team set or one of the custom sets
            {
                LabelItem next;
                
                // Each button sends this screen's own code with the set number, 0 for the built-in
                // set.
                next = createSelectableLabel(Strings.builtinSetLabel, cmd.code, itemPadding, gapH);
                next.getCommand().params.addElement(new Integer(0));
                items.addElement(next);
                // A custom set is offered only if it holds teams. The parameter is 0 for the
                // built-in set, or the set number.
                if (Settings.teamSet1Count > 0)
                {
                    items.addElement(createSpacer(gapV));
                    next = createSelectableLabel(Settings.saveSlot1Label, cmd.code, itemPadding, gapH);
                    next.getCommand().params.addElement(new Integer(1));
                    items.addElement(next);
                }
                if (Settings.teamSet2Count > 0)
                {
                    items.addElement(createSpacer(gapV));
                    next = createSelectableLabel(Settings.saveSlot2Label, cmd.code, itemPadding, gapH);
                    next.getCommand().params.addElement(new Integer(2));
                    items.addElement(next);
                }
            }
            break;
	
        case 45: // Menu with the pending substitutions
            {
                Tournament     tournament;
                Team           side;
                Player        player;
                SelectionPanel row;
                Widget         tag;
                int            tileSize;
                
                tournament = SquadScreen.tournaments[SquadScreen.tournamentIndex];
                items.addElement(createLabel(Strings.gameMenuTitle));
                items.addElement(createSpacer(gapV << 1));
                items.addElement(createSelectableLabel(Strings.backToGameLabel, 46, itemPadding, gapH));
                // Tactics (31) is left out for tournament type 1; back to game (46) and exit (47)
                // are always offered.
                if (tournament.type != 1)
                {
                    items.addElement(createSpacer(gapV));
                    items.addElement(createSelectableLabel(Strings.tacticsLabel, 31, itemPadding, gapH));
                }
                items.addElement(createSpacer(gapV));
                items.addElement(createSelectableLabel(Strings.exitGameLabel, 47, itemPadding, gapH));

                // Rows from confirmedSubstitutions up to substitutionCount are not yet applied.
                // Each row pairs the player numbers in columns 0 and 1.
                if (Tournament.confirmedSubstitutions < Tournament.substitutionCount)
                {
                    items.addElement(createSpacer(gapV << 2));
                    items.addElement(createLabel(Strings.substitutionsTitle));

                    // Substitution numbers are looked up on the side of the user's selected team.
                    side     = SquadScreen.getTeamSide(SquadScreen.getSelectedTeam().index);
                    // Each half row is half of screenWidth minus the width of two spaces: 216 with
                    // 3-pixel spaces gives 108 - 6 = 102.
                    tileSize = screenWidth / 2 - SquadScreen.font.stringWidth("  ");
                    for (int i = Tournament.confirmedSubstitutions; i < Tournament.substitutionCount; ++i)
                    {
                        row = new SelectionPanel(-1, -1);
                        // Each number is looked up among the starters first, then among the
                        // substitutes.
                        player = SquadScreen.findStarter(side, Tournament.substitutions[i][0]);
                        if (player == null)
                            player = SquadScreen.findSub(side, Tournament.substitutions[i][0]);
                        // The column 0 player goes on the left with one fill, and the column 1
                        // player on the right with another.
                        tag = createStyledText(player.number + " " + player.label, -1, 0, 0x00ffc0c0, 2, 2, null, -1);
                        tag.setSize(tileSize, tag.getHeight());
                        tag.setFlags(Widget.STRETCH_X);
                        row.addChild(tag);
                        player = SquadScreen.findStarter(side, Tournament.substitutions[i][1]);
                        if (player == null)
                            player = SquadScreen.findSub(side, Tournament.substitutions[i][1]);
                        tag = createStyledText(player.number + " " + player.label, -1, 0, 0x00c0ffc0, 2, 0, null, -1);
                        tag.setSize(tileSize, tag.getHeight());
                        tag.setFlags(Widget.STRETCH_X);
                        row.addChild(tag);
                        row.setSize(screenWidth, row.getHeight());
                        row.setFlags(Widget.STRETCH_X);
                        items.addElement(createSpacer(gapV));
                        items.addElement(row);
                    }
                }
            }
            break;
	
        case 95: // Sound on/off prompt
            items.addElement(createLabel(Strings.soundLabel));
            items.addElement(createSpacer(gapV << 1));
            items.addElement(createHeader(Strings.soundPromptText, 1, screenWidth));
            items.addElement(createSpacer(gapV << 1));
            // On sends 96 and Off sends 97.
            items.addElement(createSelectableLabel(Strings.onLabel, 96, itemPadding, gapH));
            items.addElement(createSpacer(gapV));
            items.addElement(createSelectableLabel(Strings.offLabel, 97, itemPadding, gapH));
            break;
	
        case 99: // Quit confirmation
            items.addElement(createLabel(Strings.quitPrompt));
            // Yes sends -11, and No returns to the title (1).
            items.addElement(createSelectableLabel(Strings.yesLabel, -11, itemPadding, gapH));
            items.addElement(createSpacer(gapV));
            items.addElement(createSelectableLabel(Strings.noLabel, 1, itemPadding, gapH));
            break;
            
        default:
            break;
        }
        
        // Softkey row at the bottom of the screen
        softkeys = new SelectionPanel(-1, -1);

        // The title screen's softkey row has an empty left cell and only the select softkey (-18),
        // so leftSoftkey stays null.
        if (cmd.code == 1)
        {
            menuContainer.setItems(ScreenCanvas.toArray(items));
            panel.setCell(3, 1, new LayoutCell(panel, menuContainer, 100, 100, -1, 2, 1, 1, 1, 0));
            softkeys.addChild(createSpacer(0));
            item = new LabelItem(Strings.selectSoftkeyLabel, SquadScreen.font, 2, 2, 10, null, -1, 0, 16777215, null, -1, -1, -1);
            item.setCommand(new ActionEvent(-18));
            softkeys.addChild(item);
            SquadScreen.rightSoftkey = item;
            panel.setCell(4, 0, new LayoutCell(panel, softkeys, 0, softkeys.getHeight(), -1, 1, 1, 2, 1, 1));
        }
        else
        {
            // The menu fills row 0 of the two-row grid, above the softkeys in row 1.
            menuContainer.setItems(ScreenCanvas.toArray(items));
            panel.setCell(0, 0, new LayoutCell(panel, menuContainer, 100, 100, -1, 1, 1, 1, 1, 0));
            // The codes listed here get a blank left softkey with no command, and leftSoftkey
            // stays null. Other screens get Back when a back command was set, and Menu otherwise.
            switch (cmd.code) 
            {
            case 26:
            case 31:
            case 45:
            case 95:
            case 99:
                // The blank label gets no command and isn't stored in leftSoftkey, so these
                // screens have no left softkey action.
                item = new LabelItem("", SquadScreen.font, 2, 0, 10, null, -1, 0, 16777215, null, -1, -1, -1);
                break;
            default :
                if (backCommand > 0)
                {
                    item = new LabelItem(Strings.backSoftkeyLabel, SquadScreen.font, 2, 0, 10, null, -1, 0, 16777215, null, -1, -1, -1);
                    item.setCommand(new ActionEvent(backCommand));
                }
                else
                {
                    item = new LabelItem(Strings.homeSoftkeyLabel, SquadScreen.font, 2, 0, 10, null, -1, 0, 16777215, null, -1, -1, -1);
                    item.setCommand(new ActionEvent(1));
                }
                SquadScreen.leftSoftkey = item;
                break;
            }
        
            softkeys.addChild(item);
            item = new LabelItem(Strings.selectSoftkeyLabel, SquadScreen.font, 2, 2, 10, null, -1, 0, 16777215, null, -1, -1, -1);
            item.setCommand(new ActionEvent(-18));
            softkeys.addChild(item);
            // rightSoftkey always ends up as the right softkey, whichever branch runs.
            SquadScreen.rightSoftkey = item;
            panel.setCell(1, 0, new LayoutCell(panel, softkeys, 0, softkeys.getHeight(), -1, 1, 1, 1, 1, 1));
        }
        
        // Appending the panel to the state's item list is the screen's only output.
        parent.addElement(panel);
        
        return 0;
    }
}
