/*
 * Shows one layout and finishes the activity, returning to the previous screen, when its
 * FrameLayout is tapped.
 */
package com.tortetec.example;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.rjfksecond.sz.R;

public class miotoneactivity extends BaseActivity{
	FrameLayout miotoneservice;
		@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.miotoneservice);
		miotoneservice = (FrameLayout)findViewById(R.id.miotoneservice);

		miotoneservice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miotoneactivity.this.finish();
			}
		});

		
	}
}
