/*
 * Mutable integer x, y and z, read and written directly, zero until set.
 */
package com.gartalin.esoccer.match;

public final class Position3 {
    //data members
    public int posX;
    public int posY;
    public int posZ;

    //methods
    public Position3() {
    }
}
