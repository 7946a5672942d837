/*
 * Plain holder pairing a display title and icon with the Intent to launch for one option.
 */
package com.aldebex.sol3dtab.utils;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
