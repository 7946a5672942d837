// Stand-in for androidx.activity.ComponentActivity (AndroidX activity is AAR only): a plain
// Activity with activity-result launchers and a back-press dispatcher.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.HashMap;
import java.util.Map;

public class ComponentActivity extends Activity {
    /** Request codes handed to launchers; start high to stay clear of the app's own codes. */
    private static final int FIRST_REQUEST_CODE = 0xAC00;

    private interface ResultRoute {
        void deliver(int resultCode, Intent data);
    }

    private final Map<Integer, ResultRoute> routes = new HashMap<>();
    private final OnBackPressedDispatcher onBackPressedDispatcher =
            new OnBackPressedDispatcher(this::onBackPressed);

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        // Request codes here count up from 0xAC00, while AndroidX's registry picks random codes;
        // registering is also allowed at any lifecycle state here, where AndroidX throws once the
        // activity is started.
        final int requestCode = FIRST_REQUEST_CODE + routes.size();
        routes.put(requestCode, (resultCode, data) ->
                callback.onActivityResult(contract.parseResult(resultCode, data)));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                startActivityForResult(contract.createIntent(ComponentActivity.this, input), requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultRoute route = routes.get(requestCode);
        if (route != null) {
            route.deliver(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() { return onBackPressedDispatcher; }
}
