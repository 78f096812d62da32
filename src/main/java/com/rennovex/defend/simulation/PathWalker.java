/*
 * Lets Simulation select, reposition and hand drawn paths to the carrier, defenders or attackers
 * alike.
 */
package com.rennovex.defend.simulation;

import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

public interface PathWalker {
	public void setPath(ArrayList<Vector3> path, int precedence);
	public void setSelected(boolean sel);
	public void setPosition(float x, float y, float z);
	public ArrayList<Vector3> getPath();
}
