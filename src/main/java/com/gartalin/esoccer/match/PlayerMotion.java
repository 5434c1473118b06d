package com.gartalin.esoccer.match;

/**
 * The ball's flight parameters: curl and lift (lastDirection, recoverTimer, offsetX, offsetY,
 * hitLevel), bounce and rolling (bounce, damping, bounceCount, bounceStep, friction, pauseTimer,
 * pauseReset) and how far ahead of its owner a held ball sits (scale). Ball.reset sets them.
 */
public final class PlayerMotion {
    public int lastDirection;
    public int recoverTimer;
    public int offsetX;
    public int offsetY;
    public int bounce;
    public int damping;
    public int bounceCount;
    public int bounceStep;
    public int hitLevel;
    public int friction;
    public int scale;
    public int pauseTimer;
    public int pauseReset;
}
