package com.gartalin.esoccer.match;

/**
 * The ball's state as ReplayRecorder saves it with each full snapshot.
 */
public final class FrameSnapshot {
    public Body body = new Body();
    public Motion motion = new Motion();
    public int frame;
    public int frameTick;
    public int prevX;
    public int prevY;
    public int prevZ;
    public int lockX;
    public int lockY;
    public int lockZ;
    public PlayerMotion params = new PlayerMotion();
    public Player owner;
    public Player lastTouch;
    public Player tackler;
    public Player previousTouch;
}
