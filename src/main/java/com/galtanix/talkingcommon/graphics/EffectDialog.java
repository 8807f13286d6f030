/*
 * Shows the effect list as a dialog. onCreate fills a vertical layout with a ListView backed by
 * EffectAdapter, passing on the colours and stroke width given to the constructor. Tapping a row
 * reports its position as the effect index to the listener and then dismisses the dialog.
 */
package com.galtanix.talkingcommon.graphics;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galtanix.talkingpanda.R;

public class EffectDialog extends Dialog {
	public interface OnEffectSelectedListener {
		public void onEffectSelected(int effect);
	}
	
	private int backgroundColor;
	private OnEffectSelectedListener listener;
	private int drawColor;
	private float drawWidth;
	
	public EffectDialog(Context context, OnEffectSelectedListener listener, int backgroundColor, int drawColor, float drawWidth) {
		super(context);
		this.listener = listener;
		this.backgroundColor = backgroundColor;
		this.drawColor = drawColor;
		this.drawWidth = drawWidth;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		ListView list = new ListView(getContext());
		list.setAdapter(new EffectAdapter(getContext(), backgroundColor, drawColor, drawWidth));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener is called without a null check, so the constructor must receive a
				// non-null one.
				listener.onEffectSelected(position);
				dismiss();
			}
		});
		
		// Height 0 with weight 1 lets the list take all of the layout's vertical space.
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		
		this.setContentView(layout);
		this.setTitle(R.string.draw_effect);
	}
}
