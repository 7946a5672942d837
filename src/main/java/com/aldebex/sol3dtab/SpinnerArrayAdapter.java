/*
 * Styles every spinner row the same way: an optional typeface, gold or grey text with a black
 * shadow, and a dark green background. Closed rows use size 20 and dropdown rows size 26.
 */
package com.aldebex.sol3dtab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SpinnerArrayAdapter extends ArrayAdapter<CharSequence> {
	private Typeface _font=null;
	/** Coloured by whether winnable games are on. */
	public boolean lightText = false;
	/** Items may take more than one line. */
	public boolean wrapText = false;

	public SpinnerArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	public SpinnerArrayAdapter(Context context,	int textViewResourceId,	String[] arrayItems) {
		super(context, textViewResourceId, arrayItems);
	}
	/**
	 * Text is grey only when lightText is set and winnableGames is off; wrapText allows items on
	 * several lines.
	 */
	private void setFont(TextView tv,boolean expanded) {
		if (_font!=null)
			tv.setTypeface(_font);
		tv.setTextSize(expanded?26:20);
		tv.setSingleLine(!wrapText);
		if (!lightText || Common.instance.winnableGames)
			tv.setTextColor(0xffffc800);
		else
			tv.setTextColor(0xff7f7f7f);
		tv.setShadowLayer(1f, 1f, 1f, Color.BLACK); 
		
		tv.setBackgroundColor(0xff001800);
	}
	@Override
	public TextView getView(int position, View convertView, ViewGroup parent) {
		TextView v=(TextView)super.getView(position, convertView, parent);
		setFont(v,false);
		return v;
	}
	@Override
	public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
		// Calling super.getView makes the dropdown reuse the closed item layout, so only the text
		// size differs.
		TextView v=(TextView)super.getView(position, convertView, parent);
		setFont(v,true);
		return v;
	}
	/**
	 * Takes effect on the next getView; null keeps the default typeface.
	 */
	public void setFont(Typeface _font) {
		this._font = _font;
	}
}
