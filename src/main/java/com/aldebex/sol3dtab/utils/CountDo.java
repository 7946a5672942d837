/*
 * Counts ticks toward a goal set by reset: tick raises the count by one, clamps it at the goal and
 * returns true only on the tick that reaches it, while tickAndReset also restarts from zero for
 * repeating loops.
 */
package com.aldebex.sol3dtab.utils;

public class CountDo {
	private int mGoal = 0;
	private int mTicks = 0;

	public CountDo(int ticks) {
		reset(ticks);
	}

	public CountDo() {
		this(0);
	}

	public int goal() {
		return mGoal;
	}

	public int count() {
		return mTicks;
	}

	public boolean tick() {
		boolean result = false;
		// With a goal of 0 the count already equals it, so tick never returns true, yet
		// tickAndReset returns true on every call.
		if (mTicks != mGoal) {
			mTicks++;
			if (mTicks > mGoal) {
				mTicks = mGoal;
			}
			if (mTicks == mGoal) {
				result = true;
			}
		}
		return result;
	}

	public boolean tickedOut() {
		return mTicks == mGoal;
	}

	// Convenience function for loops to auto-reset
	public boolean tickAndReset() {
		tick();
		boolean result;
		if (tickedOut()) {
			reset();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public void reset(int ticks) {
		mGoal = ticks;
		mTicks = 0;
	}

	public void reset() {
		reset(mGoal);
	}

}
