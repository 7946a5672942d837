/*
 * Keeps the current GameState in a d22 value that starts as IdleState. updateState repeats the
 * read and the choice of next state until e(current, next) returns true, so the rule is applied
 * again to the newest value each time. It returns the chosen state, whether or not newState won.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;

public final class StateHolder {
    public final d22 _state;

    public StateHolder() {
        this._state = v73.a(IdleState.INSTANCE);
    }

    public final GameState getState() {
        return (GameState)this._state.getValue();
    }

    public final tt0 getStateFlow() {
        return this._state;
    }

    public final GameState updateState(GameState newState) {
        d22 state = this._state;
        Object current;
        GameState next;
        do {
            current = state.getValue();
            next = (GameState)current;
            // Transient and idle states are always replaced, ranked states only by a higher rank, final states never
            if (next instanceof TransientState || nh1.a(next, IdleState.INSTANCE)) {
                next = newState;
            } else if (next instanceof RankedState) {
                // Ties keep the current state: rank 3 against a current rank 3 stays, and only
                // rank 4 or higher replaces it.
                if (newState.rank() > next.rank()) {
                    next = newState;
                }
            } else if (!(next instanceof FinalState)) {
                // A GameState outside the four handled kinds makes the update throw.
                throw new NoWhenBranchMatchedException();
            }
        } while (!state.e(current, next));
        return next;
    }
}
