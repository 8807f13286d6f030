/*
 * Wraps the ImageButton with id action_button_image, which is found in onFinishInflate. Clicks on
 * it or on the surrounding layout reach one stored click listener, and a long press shows the
 * title string as a toast. Touches reach one stored touch listener with this layout as the source
 * view. setEnabled and setImageResources pick between an enabled and a disabled image; both use
 * the inner button, so they work only after inflation has finished.
 */
package com.galtanix.talkingcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galtanix.talkingpanda.R;

public class ActionButton extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	private ImageButton imageButton;
	private View.OnClickListener clickListener;
	private View.OnTouchListener touchListener;
	private String tooltip;
	private int disabledResId = -1;
	private int enabledResId = -1;
	
	public ActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionButton(Context context) {
		this(context, null);
	}
	
	@Override
	public void onClick(View view) {
		if (clickListener != null) {
			clickListener.onClick(view);
		}
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		this.imageButton = (ImageButton)findViewById(R.id.action_button_image);
		this.imageButton.setOnClickListener(this);
		this.imageButton.setOnLongClickListener(this);
		this.imageButton.setOnTouchListener(this);
		// Registration goes through super because the overrides below only store the listener and
		// would leave the views without this class as their handler.
		super.setOnClickListener(this);
		super.setOnLongClickListener(this);
		super.setOnTouchListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		if (tooltip != null) {
			Toast.makeText(getContext(), tooltip, Toast.LENGTH_SHORT).show();
		}
		
		// Returning true consumes the long press even with no tooltip, so the press is not also
		// handled as a click.
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With no listener, false leaves the event to normal click and long-click handling.
		return touchListener != null ? touchListener.onTouch(this, event) : false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.imageButton.setEnabled(enabled);
		
		// When the matching id is still -1, the current image is left unchanged.
		if (enabled && enabledResId != -1) {
			this.imageButton.setImageResource(enabledResId);
		} else if (!enabled && disabledResId != -1) { 
			this.imageButton.setImageResource(disabledResId);
		}
	}
	
	public void setImageResource(int resId) {
		setImageResources(resId, resId);
	}
	
	public void setImageResources(int enableResId, int disableResId) {
		this.enabledResId = enableResId;
		this.disabledResId = disableResId;
		this.imageButton.setImageResource(this.isEnabled() ? enabledResId : disabledResId);
	}
	
	/**
	 * Stores the listener; clicks on the image button and on this layout are forwarded to it.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		this.clickListener = l;
	}
	
	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		this.touchListener = l;
	}
	
	public void setTitle(int resId) {
		this.tooltip = this.getContext().getString(resId);
	}
}
