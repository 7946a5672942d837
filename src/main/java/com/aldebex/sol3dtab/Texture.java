/*
 * Offers twelve background textures as clickable tiles and stores the chosen one in
 * Common.instance before closing. onCreate scales the container's size and padding for the screen.
 * It also gives each tile the current background colour and this activity as its click handler,
 * and wires the close button.
 */
package com.aldebex.sol3dtab;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.aldebex.sol3dtab.cards.Images;

public class Texture extends Activity implements View.OnClickListener {

    public final void styleTexture(final int thisTexture) {
        View v = this.findViewById(thisTexture);
        v.setBackgroundColor(Common.instance.backgroundColor);
        v.setOnClickListener(this);
    }

    @Override // close on the escape or delete key
    public boolean dispatchKeyEvent(KeyEvent e) {
        int keyCode = e.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_DEL:
                finish();
                return true;
        }

        return super.dispatchKeyEvent(e);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.texture);

        com.aldebex.sol3dtab.Common.currentActivity = this;

        View v = this.findViewById(R.id.llTextureResizer);
        // Layout sizes from the XML are scaled in place and then reapplied so the change takes
        // effect.
        v.getLayoutParams().height = Common.scaleForScreen(v.getLayoutParams().height);
        v.getLayoutParams().width = Common.scaleForScreen(v.getLayoutParams().width);
        v.setLayoutParams(v.getLayoutParams());

        v.setPadding(Common.scaleForScreen(v.getPaddingLeft()),
                Common.scaleForScreen(v.getPaddingTop()),
                Common.scaleForScreen(v.getPaddingRight()),
                Common.scaleForScreen(v.getPaddingBottom()));

        styleTexture(R.id.ivTexture0);
        styleTexture(R.id.ivTexture1);
        styleTexture(R.id.ivTexture2);
        styleTexture(R.id.ivTexture3);
        styleTexture(R.id.ivTexture4);
        styleTexture(R.id.ivTexture5);
        styleTexture(R.id.ivTexture6);
        styleTexture(R.id.ivTexture7);
        styleTexture(R.id.ivTexture8);
        styleTexture(R.id.ivTexture9);
        styleTexture(R.id.ivTexture10);
        styleTexture(R.id.ivTexture11);

        Common.instance.setupButton(R.id.bTexClose, view -> finish());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again each time the activity returns to the front, not only on creation.
        Common.currentActivity = this;
    }

    @Override
    public void onClick(View v) {
        // Each tile's tag must be a String holding its texture number; any other tag type or text
        // throws here.
        Common.instance.backgroundTexture = Integer.parseInt((String) v.getTag());
        Common.instance.customImage = "";
        Common.instance.settingsDirty = true;
        Images.LoadSelectedBackground();
        this.finish();
    }
}
