package com.gartalin.esoccer;

import app.ui.BitmapFont;
import app.ui.FontRegistry;
import app.ui.widget.Widget;
import javax.microedition.lcdui.Graphics;

/**
 *
 * Objets de la classe StandingsRow dérivée de Widget
 *
 * Une ligne de classement
 *
 **/
public final class StandingsRow extends Widget
{
	private BitmapFont font = null;
	// Alignement du texte
	private int anchor = 1;
	private int fillColor = -1;
	private int lineColor = -1;
	private int borderColor = -1;
	private int selectedColor = -1;
	private StatBlock standing = null;
	private int position = 0;
	private int played = 0;
	private int points = 0;
	private PlayerData[] teams = null;
	/**
	 *
	 * Constructeur
	 *
	 *
	 **/
	public StandingsRow(BitmapFont font, int x, StatBlock standing, int position, int played, int points, PlayerData[] teams, int fillColor, int lineColor, int borderColor, int selectedColor)
	{
		this.font = font;
		// Ancrage du texte par défaut...
		this.anchor = 2;
		this.standing = standing;
		this.position = position;
		this.played = played;
		this.points = points;
		this.teams = teams;
		// Couleurs passées en paramètre, -1 pour aucune
		this.fillColor = fillColor;
		this.lineColor = lineColor;
		this.borderColor = borderColor;
		this.selectedColor = selectedColor;
		// Hauteur par défaut d'une ligne de classement
		this.height = font.getCharHeight() + 4;
	}
	/**
	 *
	 * void paint(Graphics g)
	 *
	 *
	 **/
	public final void paint(Graphics g)
	{
		FontRegistry.getInstance();
		// Fond
		int color;
		if ((focused == true) && (selectedColor != -1))
		{
			color = selectedColor;
		}
		else
		{
			color = fillColor;
		}
		if (color != -1)
		{
			g.setColor(color);
			g.fillRect(x, y, width, height);
		}
		// Square icon size, two pixels less than the row; e.g. char height 10 gives height 14 and
		// dx 12.
		int dx = height - 2;
		// Width left for the name: the row minus sixteen digit widths for the eight two-digit
		// columns, the icon and 18 pixels of gaps.
		int dw = width - font.stringWidth("0000000000000000") - dx - 18;
		String text = new Integer(position).toString();
		int sx = font.alignedX(text, x, 2, font.stringWidth("00"), 2);
		int sy = y + (height - font.getCharHeight()) / 2;
		font.drawText(g, text, sx, sy, anchor);
		// Le logo du club...
		sx += font.stringWidth(text) + 2;
		int ly = y + 1;
		// team holds the index into teams, so it must be within the array.
		int maillot = teams[standing.team].primaryColor;
		int bande = teams[standing.team].secondaryColor;
		int numero = teams[standing.team].accentColor;
		int ombre = teams[standing.team].keeperColor;
		g.setColor(numero);
		g.fillRect(sx, ly, dx, dx - 4);
		g.setColor(maillot);
		g.fillRect(sx + 2, ly, dx - 4, dx);
		g.setColor(bande);
		g.fillRect(sx + (dx - 2) / 2, ly, 2, dx);
		g.setColor(ombre);
		g.fillRect(sx + 2, ly + dx - 4, dx - 4, 4);
		g.setColor(0);
		g.drawLine(sx, ly, sx + dx, ly);
		g.drawLine(sx, ly, sx, ly + dx - 4);
		g.drawLine(sx + dx, ly, sx + dx, ly + dx - 4);
		g.drawLine(sx + 2, ly + dx - 4, sx + 2, ly + dx);
		g.drawLine(sx + dx - 2, ly + dx - 4, sx + dx - 2, ly + dx);
		g.drawLine(sx, ly + dx - 4, sx + dx, ly + dx - 4);
		g.drawLine(sx + 2, ly + dx, sx + dx - 2, ly + dx);
		// Le nom du club, une chaine alignée à gauche
		// Occuper toute la largeur disponible
		sx += dx + 2;
		text = teams[standing.team].name;
		// The next column is placed dw + 1 from the name's start, so a name wider than dw runs
		// into the played column.
		sx = font.alignedX(text, sx, 0, font.stringWidth(text), 0);
		font.drawText(g, text, sx, sy, anchor);
		// Le nombre de match déjà joués, une chaine alignée à droite
		// Occuper deux colonnes
		sx += dw + 1;
		text = new Integer(played).toString();
		sx = font.alignedX(text, sx, 0, font.stringWidth("00"), 2);
		font.drawText(g, text, sx, sy, anchor);
		// Le nombre de match gagnés, une chaine alignée à droite
		// Occuper deux colonnes
		sx += font.stringWidth(text) + 1;
		text = new Integer(standing.wins).toString();
		sx = font.alignedX(text, sx, 0, font.stringWidth("00"), 2);
		font.drawText(g, text, sx, sy, anchor);
		// Le nombre de match nuls, une chaine alignée à droite
		// Occuper deux colonnes
		sx += font.stringWidth(text) + 1;
		text = new Integer(standing.draws).toString();
		sx = font.alignedX(text, sx, 0, font.stringWidth("00"), 2);
		font.drawText(g, text, sx, sy, anchor);
		// Le nombre de match perdus, une chaine alignée à droite
		// Occuper deux colonnes
		sx += font.stringWidth(text) + 1;
		// Losses are not stored: played minus wins minus draws, e.g. 10 played, 6 won and 2 drawn
		// give 2 lost.
		text = new Integer(played - standing.wins - standing.draws).toString();
		sx = font.alignedX(text, sx, 0, font.stringWidth("00"), 2);
		font.drawText(g, text, sx, sy, anchor);
		// Le nombre de buts marqués, une chaine alignée à droite
		// Occuper deux colonnes
		sx += font.stringWidth(text) + 1;
		// rank holds goals for and value goals against, as updateStandings fills them.
		text = new Integer(standing.goalsFor).toString();
		sx = font.alignedX(text, sx, 0, font.stringWidth("00"), 2);
		font.drawText(g, text, sx, sy, anchor);
		// Le nombre de buts concédés, une chaine alignée à droite
		// Occuper deux colonnes
		sx += font.stringWidth(text) + 1;
		text = new Integer(standing.goalsAgainst).toString();
		sx = font.alignedX(text, sx, 0, font.stringWidth("00"), 2);
		font.drawText(g, text, sx, sy, anchor);
		// Le nombre de points gagnés, une chaine alignée à droite
		// Occuper deux colonnes
		sx += font.stringWidth(text) + 1;
		text = new Integer(points).toString();
		sx = font.alignedX(text, sx, 0, font.stringWidth("00"), 2);
		font.drawText(g, text, sx, sy, anchor);
		sx += font.stringWidth(text) + 1;
		// With a separator line, the border is one pixel shorter so the bottom line stays visible;
		// -1 colours draw nothing.
		if (lineColor != -1)
		{
			if ((focused == true) && (borderColor != -1))
			{
				// Bordure...
				g.setColor(borderColor);
				g.drawRect(x, y, width - 1, height - 2);
				g.drawRect(x + 1, y + 1, width - 3, height - 4);
			}
			// Ligne
			g.setColor(lineColor);
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		}
		else
		{
			if ((focused == true) && (borderColor != -1))
			{
				// Bordure...
				g.setColor(borderColor);
				g.drawRect(x, y, width - 1, height - 1);
				g.drawRect(x + 1, y + 1, width - 3, height - 3);
			}
		}
	}
}
