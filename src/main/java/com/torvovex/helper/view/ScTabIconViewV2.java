/*
 * A tab icon made of a base image and a highlight image inflated into this view. setIconSelect
 * shows the highlight when selected.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.shihui.ai.R;

public class ScTabIconViewV2 extends LinearLayout {
	private RelativeLayout rootView;
	private ImageView iconView;
	private ImageView iconLightView;
	
	public ScTabIconViewV2(Context context) {
		super(context);
		this.initViews();
	}
	
	public ScTabIconViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews();
	}
	
	private void initViews(){
		this.rootView = (RelativeLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.view_shortcut_top_tab_v2, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.rootView.setLayoutParams(params);
		this.addView(rootView);
		
		this.iconView = (ImageView) this.rootView.findViewById(R.id.view_sc_tab_icon);
		this.iconLightView = (ImageView) this.rootView.findViewById(R.id.view_sc_tab_icon_light);
	}
	
	public void setIcon(int resId){
		this.iconView.setBackgroundResource(resId);
	}
	
	public void setIconSelect(boolean select){
		// INVISIBLE rather than GONE keeps the highlight's space, so the layout does not shift
		// when the selection changes.
		this.iconLightView.setVisibility(select ? VISIBLE : INVISIBLE);
	}

}
