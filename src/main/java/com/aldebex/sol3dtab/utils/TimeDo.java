/*
 * A wall-clock timer polled by check: once the interval has passed, the flag latches true until
 * reset, and checkAndReset restarts the timer with the same or a new interval.
 */
package com.aldebex.sol3dtab.utils;

public class TimeDo {
  private int mRepeat = 0;
  private long mTime = 0;
  private boolean mFlagged = false;

  public TimeDo(int milliseconds) {
    reset(milliseconds);
  }

  public TimeDo() {
    this(0);
  }

  public boolean check() {
    if (!mFlagged)
      mFlagged = (System.currentTimeMillis() > mTime) ? true : false;
    return mFlagged;

  }

  public boolean checkAndReset(int milliseconds) {
    if (check()) {
      reset(milliseconds);
      return true;
    }
    return false;
  }

  public boolean checkAndReset() {
    return checkAndReset(mRepeat);
  }

  public void reset(int milliseconds) {
    mRepeat = milliseconds;
    mTime = System.currentTimeMillis() + mRepeat;
    // An interval of 0 makes check true at once.
    mFlagged = mRepeat == 0;
  }

  public void reset() {
    reset(mRepeat);
  }

  /**
   * Makes the next check true without changing the stored interval.
   */
  public void prime() {
    mTime = 0;
  }
}
