/*
 * Holds two named markers, NONE and PENDING. stateFlowOf swaps a null initial value for v62.a
 * before building a u73.
 */
package unnamed;

public abstract class StateFlowKt {
    public static final nb3 NONE;
    public static final nb3 PENDING;

    public static final d22 stateFlowOf(Object initialValue) {
        return new u73(initialValue == null ? v62.a : initialValue);
    }

    public static final nb3 getNONE() {
        return NONE;
    }

    public static final nb3 getPENDING() {
        return PENDING;
    }

    public static final tt0 fuseFlow(t73 flow, f20 context, int cap, BufferOverflow onBufferOverflow) {
        // The flow is returned unchanged only for cap 0, 1 or -2 with DROP_OLDEST. For example,
        // cap 1 with SUSPEND, or cap 64 with any policy, goes to d43.a.
        return cap >= 0 && cap < 2 || cap == -2 ? (onBufferOverflow == BufferOverflow.DROP_OLDEST ? flow : d43.a(flow, context, cap, onBufferOverflow)) : d43.a(flow, context, cap, onBufferOverflow);
    }

    static {
        NONE = new nb3("NONE");
        PENDING = new nb3("PENDING");
    }
}
