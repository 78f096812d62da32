/*
 * Sound and effect callbacks the simulation fires, such as whistles, hits, throws, catches and
 * touchdowns; Simulation guards each of its own calls against a null listener.
 */
package com.rennovex.defend.simulation;

public interface SimulationListener {
	public void single_whistle();
	public void double_whistle();
	public void hit1();
	public void hit2();
	public void hit3();
	public void throw_ball();
	public void catch_ball();
	public void block();
	public void beep();
	public void touchdown();
	public void explosion();
	public void tick();
	public void tock();
	public void animateTouchdown(int touchdownValue, int kickAttempt);
	public void oh();

}
