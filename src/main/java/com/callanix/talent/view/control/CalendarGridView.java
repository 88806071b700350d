/*
 * Lays out a seven-column grid that fills its parent's width, with no spacing between cells, a
 * fixed background, a transparent selector and no vertical scroll bar.
 */
package com.callanix.talent.view.control;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

public class CalendarGridView extends GridView {
    private Context mContext;
	
	public CalendarGridView(Context context) {
		super(context);
		mContext = context;
		setGirdView();
	}
	
	private void setGirdView() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
		this.setNumColumns(7);
		this.setGravity(Gravity.CENTER);
		this.setVerticalSpacing(0);
		this.setHorizontalSpacing(0);
		this.setBackgroundResource(R.drawable.main_calendar_bg);
		this.setSelector(R.drawable.transparent);
		this.setVerticalScrollBarEnabled(false);
		
		// Integer division can leave up to six spare pixels, and half of them become left padding.
		// For example, a width of 1080 gives columns of 154, a remainder of 2 and a left padding
		// of 1.
		int lineWidth =ZalveDorApp.getScreenWidth()/7;
		int paddingMargin = ZalveDorApp.getScreenWidth() - lineWidth*7;
		
		setPadding(paddingMargin/2, 0, 0, 0);
	}
}
