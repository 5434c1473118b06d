package com.gartalin.esoccer.match;

/**
 * mode starts at -1, offsetX and offsetY at 0, with a fresh target.
 */
public final class ObjectState {
	public int mode;
	public int offsetX;
	public int offsetY;
	public Position3 target;

	public ObjectState() {
		this.mode = -1;
		this.offsetX = 0;
		this.offsetY = 0;
		this.target = new Position3();
	}
}
