package unnamed;

import android.os.SystemClock;

/** Reads the time from SystemClock.elapsedRealtime(). */
public class ElapsedRealtimeClock implements MonotonicClock {
  @Override
  public long elapsedMillis() {
    // The count runs from boot and includes deep sleep, so it never jumps when the wall clock
    // changes.
    return SystemClock.elapsedRealtime();
  }
}
