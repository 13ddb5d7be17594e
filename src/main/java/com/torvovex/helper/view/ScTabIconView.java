/*
 * A tab item that inflates a layout into itself, sized to fill this view, and keeps references to
 * its title, icon and indicator. The setters only change those child views, so they rely on
 * initViews having run in either constructor.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shihui.ai.R;

public class ScTabIconView extends LinearLayout {
	
	private LinearLayout rootView;
	private TextView titleView;
	private ImageView iconView;
	private ImageView indicatorView;
	
	public ScTabIconView(Context context) {
		super(context);
		this.initViews();
	}
	
	public ScTabIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews();
	}
	
	private void initViews(){
		// Inflated with a null parent, so layout params from the XML root are not applied and are
		// set here instead.
		this.rootView = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.view_shortcut_top_tab, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.rootView.setLayoutParams(params);
		this.addView(rootView);
		
		this.titleView = (TextView) this.rootView.findViewById(R.id.view_sc_tab_title);
		this.iconView = (ImageView) this.rootView.findViewById(R.id.view_sc_tab_icon);
		this.indicatorView = (ImageView) this.rootView.findViewById(R.id.view_sc_tab_indicate);
	}
	
	public void setTitle(String title){
		this.titleView.setText(title);
	}
	
	public void setIcon(int resId){
		this.iconView.setBackgroundResource(resId);
	}
	
	/**
	 * Takes a View visibility constant such as VISIBLE or GONE.
	 */
	public void setIndiVisi(int visibility){
		this.indicatorView.setVisibility(visibility);
	}
	
	public void setTitleVisi(int visibility){
		this.titleView.setVisibility(visibility);
	}

}
