package com.gartalin.esoccer;

/**
 * Plain data holder; all fields are public and start at zero.
 */
public final class StatBlock {
	public int code;
	public int minValue;
	public int maxValue;
	public int level;
	public int rank;
	public int value;
}
