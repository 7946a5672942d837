// Stand-in for androidx.activity.OnBackPressedDispatcher: no callbacks are registered here, so
// a back press goes straight to the activity's own onBackPressed (which finishes it).
package androidx.activity;

public final class OnBackPressedDispatcher {
    private final Runnable fallbackOnBackPressed;

    public OnBackPressedDispatcher(Runnable fallbackOnBackPressed) {
        this.fallbackOnBackPressed = fallbackOnBackPressed;
    }

    public void onBackPressed() { fallbackOnBackPressed.run(); }
}
