package com.gartalin.esoccer;

/**
 * One player of a squad: role 1 keeper, 2 defender, 3 midfielder, 4 forward, and the seven skills
 * CONTROL, SPEED, SHOOT, PASS, STAMINA, STRENGTH and JUMP.
 */
public final class PlayerRecord {
	public String name;
	public int number;
	public int role;
	public boolean special;
	public int control;
	public int speed;
	public int shoot;
	public int pass;
	public int stamina;
	public int strength;
	public int jump;
	public boolean excluded;
	public int bonus;
}
