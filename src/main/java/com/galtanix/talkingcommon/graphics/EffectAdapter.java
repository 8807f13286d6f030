/*
 * Supplies the rows of a list of drawing effects. Names come from the draw_effects string array,
 * and each row is inflated from effect_item or reused. Each row shows its name beside an
 * EffectDrawable preview for the effect at that row's position. Preview size is fixed at 90 by 30
 * dp, converted to pixels once in the constructor, and the colours and stroke width given at
 * construction apply to every preview.
 */
package com.galtanix.talkingcommon.graphics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtanix.commons.util.DensityUtils;
import com.galtanix.talkingpanda.R;

public class EffectAdapter extends ArrayAdapter<String> {
	private int backgroundColor;
	private float drawWidth;
	private int drawColor;
	private LayoutInflater inflater;
	private int itemHeight;		
	private int itemWidth;
	
	public EffectAdapter(Context context, int backgroundColor, int drawColor, float drawWidth) {
		// The resource id of -1 is never used for inflation, because getView below builds each row
		// itself.
		super(context, -1, context.getResources().getStringArray(R.array.draw_effects));
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		itemWidth = (int)DensityUtils.dpToPx(context, 90f);
		itemHeight = (int)DensityUtils.dpToPx(context, 30);
		
		this.backgroundColor = backgroundColor;
		this.drawColor = drawColor;
		this.drawWidth = drawWidth;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.effect_item, parent, false);
		}
		
		TextView nameView = (TextView)convertView.findViewById(R.id.effect_item_name);
		nameView.setText(this.getItem(position));

		ImageView imageView = (ImageView)convertView.findViewById(R.id.effect_item_image);
		// A new preview drawable is built on every bind, including reused rows, so its effect
		// always matches the current position.
		imageView.setImageDrawable(new EffectDrawable(itemWidth, itemHeight, backgroundColor, drawColor, position, drawWidth));
		
		return convertView;
	}
}
