/*
 * Pairs a ChildContainer with index, count and score values. findByTarget scans a vector of slots
 * and returns the first slot whose target is the same object, or null when the vector is null or
 * nothing matches.
 */
package app.ui;

import java.util.Vector;

import app.ui.widget.ChildContainer;

public final class TargetSlot {
	public ChildContainer target = null;
	public int index = 0;
	public int count = 0;
	public int score = 0;

	public TargetSlot() {}

	public TargetSlot(ChildContainer target) {
		this.target = target;
	}

	public static Vector registry = null;

	public static TargetSlot findByTarget(Vector slotVector, ChildContainer t) {
		if ( slotVector == null ) return null;
		TargetSlot ti = null;

		for ( int i = 0; i < slotVector.size(); i++ ) {
			if ( ((TargetSlot) slotVector.elementAt(i)).target == t ) {
				ti = ((TargetSlot) slotVector.elementAt(i));
				break;
			}
		}

		return ti;
	}
}
