/*
 * Holds a lazily built set and an int count, both changed through one shared AtomicHelper. The
 * static block builds field updaters for a and b; if that throws, it falls back to a helper that
 * synchronizes on the holder, and it logs the failure. In getOrCreateWaiters, threads that race
 * may each build and populate a set, but only one compare-and-set can store it, and callers then
 * return whatever a holds.
 */
package unnamed;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class RefCountedSetHolder extends d0.j {
	public static final Logger LOGGER;
	public static final AtomicHelper HELPER;
	
	// Field names "a" and "b" are looked up by the atomic field updaters
	public volatile Set a;
	/**
	 * Both fields must stay volatile under these exact names: the field updaters reject anything
	 * else, which would force the synchronized fallback.
	 */
	public volatile int b;
	
	public RefCountedSetHolder(int value) {
		this.a = null;
		this.b = value;
	}
	
	public final void clearWaiters() {
		this.a = null;
	}
	
	public final Set getOrCreateWaiters() {
		Set s = this.a;
		if (s == null) {
			s = z23.c();
			populate(s);
			HELPER.compareAndSetWaiters(this, null, s);
			// Reading a again after the compare-and-set makes a thread that lost the race return
			// the stored set and drop its own.
			s = this.a;
			Objects.requireNonNull(s);
		}
		return s;
	}
	
	public abstract void populate(Set s);
	
	public static Set getWaiters(RefCountedSetHolder holder) {
		return holder.a;
	}
	
	public static Set setWaiters(RefCountedSetHolder holder, Set waiters) {
		holder.a = waiters;
		return waiters;
	}
	
	/**
	 * Not atomic by itself; SynchronizedHelper calls it only while holding the holder's monitor.
	 */
	public static int decrementCount(RefCountedSetHolder holder) {
		return --holder.b;
	}
	
	/**
	 * Returns the count after the decrement: a holder built with 1 returns 0 on its first release.
	 */
	public final int release() {
		return HELPER.decrementCount(this);
	}
	
	static {
		LOGGER = Logger.getLogger(RefCountedSetHolder.class.getName());
		AtomicHelper ah;
		Throwable error = null;
		try {
			FieldUpdaterHelper fuh = new FieldUpdaterHelper(
				AtomicReferenceFieldUpdater.newUpdater(RefCountedSetHolder.class, Set.class, "a"),
				AtomicIntegerFieldUpdater.newUpdater(RefCountedSetHolder.class, "b")
			);
			ah = fuh;
		} catch (Error | RuntimeException x) {
			ah = new SynchronizedHelper();
			error = x;
		}
		HELPER = ah;
		if (error != null)
			LOGGER.log(Level.SEVERE, "SafeAtomicHelper is broken!", error);
	}
	
	public static abstract class AtomicHelper {
		public abstract void compareAndSetWaiters(RefCountedSetHolder ct, Set s1, Set s2);
		public abstract int decrementCount(RefCountedSetHolder ct);
	}
	
	public static final class SynchronizedHelper extends AtomicHelper {
		@Override
		public void compareAndSetWaiters(RefCountedSetHolder holder, Set expected, Set update) {
			synchronized (holder) {
				if (getWaiters(holder) == expected) {
					setWaiters(holder, update);
				}
			}
		}
		
		@Override
		public int decrementCount(RefCountedSetHolder holder) {
			synchronized (holder) {
				return RefCountedSetHolder.decrementCount(holder);
			}
		}
	}
	
	public static final class FieldUpdaterHelper extends AtomicHelper {
		public final AtomicReferenceFieldUpdater waiterUpdater;
		public final AtomicIntegerFieldUpdater countUpdater;
		
		public FieldUpdaterHelper(AtomicReferenceFieldUpdater arfu, AtomicIntegerFieldUpdater aifu) {
			this.waiterUpdater = arfu;
			this.countUpdater = aifu;
		}
		
		@Override
		public void compareAndSetWaiters(RefCountedSetHolder holder, Set s1, Set s2) {
			waiterUpdater.compareAndSet(holder, s1, s2);
		}
		
		@Override
		public int decrementCount(RefCountedSetHolder holder) {
			return countUpdater.decrementAndGet(holder);
		}
	}
}
