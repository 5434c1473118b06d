/*
 * Pairs a 3D position with its grid cell, both allocated fresh for each body.
 */
package com.gartalin.esoccer.match;

public final class Body {
	public Position3 position;
	public GridCell cell;

	public Body() {
		this.position = new Position3();
		this.cell = new GridCell();
	}
}
