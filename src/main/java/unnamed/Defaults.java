/*
 * Exposes one shared instance of the field-less Holder class as EMPTY.
 */
package unnamed;

public abstract class Defaults extends m50 {
	public static final Holder EMPTY = new Holder();
	
	public static final class Holder {}
}
