/*
 * Routes a dialog's content, title, menu, feature and lifecycle calls to an AppCompatDelegate that
 * is created lazily and cached. A theme id of 0 is replaced by the context theme's dialogTheme
 * attribute before either the superclass or the delegate sees it. Key events pass through
 * KeyEventDispatcher with a callback that reaches the superclass's own dispatch. The dialog itself
 * is both the delegate's host and its AppCompatCallback, and its action mode hooks do nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

public abstract class BaseAppCompatDialog extends aw implements AppCompatCallback {

    /**
     * The theme is resolved twice with the same arguments, once for the superclass and once for
     * the delegate, so both get the same resource id.
     */
    public BaseAppCompatDialog(Context context, int theme) {
        super(context, resolveDialogTheme(context, theme));
        AppCompatDelegate delegate = this.getDelegate();
        delegate.L(resolveDialogTheme(context, theme));
        delegate.w(null);
    }

    public static int resolveDialogTheme(Context context, int resid) {
        // A resid of 0 means no theme was given, so the theme's dialogTheme attribute is resolved,
        // following references, and its resource id is returned. Any nonzero id, for example a
        // style id passed in, is returned unchanged.
        if (resid == 0) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(il2.dialogTheme, outValue, true);
            return outValue.resourceId;
        } else {
            return resid;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        this.getDelegate().x();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        this.f();
        this.getDelegate().e(view, params);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decorView = this.getWindow().getDecorView();
        // The dispatcher gets the decor view, this dialog and keyDispatcher, whose callback falls
        // back to the superclass dispatch through superDispatchKeyEvent.
        return KeyEventDispatcher.dispatchKeyEvent(this.keyDispatcher, decorView, this, event);
    }

    @Override
    public View findViewById(int id) {
        // Every setContentView overload hands its content to the delegate, so lookups go to the
        // delegate too.
        return this.getDelegate().findViewById(id);
    }

    public AppCompatDelegate getDelegate() {
        // This is created on first use and cached, with this dialog passed as both the dialog and
        // the callback.
        if (this.delegate == null) {
            this.delegate = AppCompatDelegate.create(this, this);
        }
        return this.delegate;
    }

    @Override
    public void invalidateOptionsMenu() {
        this.getDelegate().t();
    }

    public boolean requestFeature(int feature) {
        return this.getDelegate().F(feature);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // One delegate call comes before super.onCreate and another comes after it with the saved
        // state. The constructor already made that second call with null.
        this.getDelegate().s();
        super.onCreate(savedInstanceState);
        this.getDelegate().w(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.getDelegate().C();
    }

    @Override
    public void setContentView(int layoutResId) {
        this.f();
        this.getDelegate().G(layoutResId);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // The resource id is turned into text so the delegate gets the same title string the
        // superclass set.
        this.getDelegate().setTitle(getContext().getString(titleId));
    }

    @Override
    public void setContentView(View view) {
        this.f();
        this.getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        this.f();
        this.getDelegate().I(view, params);
    }

    @Override
    public void setTitle(CharSequence titleCharSequence) {
        super.setTitle(titleCharSequence);
        this.getDelegate().setTitle(titleCharSequence);
    }

    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        // Returning null supplies no custom support action mode.
        return null;
    }

    @Override
    public void b(ActionMode mode) {
    }

    @Override
    public void d(ActionMode mode) {
    }

    /**
     * This is the target of keyDispatcher. It reaches the superclass dispatch, which this class's
     * dispatchKeyEvent override would otherwise bypass.
     */
    public boolean superDispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * This stays null until getDelegate first runs, so read it through getDelegate.
     */
    public AppCompatDelegate delegate;
    public final KeyEventDispatcher.KeyEventCallback keyDispatcher = this::superDispatchKeyEvent;
}
