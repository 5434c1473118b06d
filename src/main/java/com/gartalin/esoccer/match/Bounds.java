package com.gartalin.esoccer.match;

/**
 * Rectangle given by its left, top, right and bottom edges.
 */
public final class Bounds {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
