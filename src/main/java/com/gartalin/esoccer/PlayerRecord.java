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
	public int skill1;
	public int skill2;
	public int skill3;
	public int skill4;
	public int skill5;
	public int skill6;
	public int skill7;
	public boolean excluded;
	public int bonus;
}
