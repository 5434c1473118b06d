package com.gartalin.esoccer.match;

/**
 * Rectangle given by its left and top edges, width and height.
 */
public final class Bounds {
	public int x;
	public int y;
	public int width;
	public int height;
}
