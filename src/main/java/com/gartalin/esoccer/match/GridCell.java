/*
 * Column (0 to 4) and row (0 to 6), filled by `Ball.computeCell`.
 */
package com.gartalin.esoccer.match;

public final class GridCell {
    public int column;
    public int row;

    public GridCell() {}
}
