/*
 * Lets the user edit the live-view buffer kept in NVTKitModel. The field is filled from the stored
 * value on creation, and Save parses the trimmed text and stores it.
 */
package com.tortetec.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rjfksecond.sz.R;
import com.tortetec.nvtkit.NVTKitModel;

/**
 * App settings: the live-view buffer in milliseconds. An empty or non-numeric field changes
 * nothing.
 */
public class SetupActivity extends Activity {
	private EditText networkCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		networkCache = (EditText) findViewById(R.id.network_cache);
		networkCache.setText(String.valueOf(NVTKitModel.getNetwork_cache()));
		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					NVTKitModel.setNetwork_cache(Integer.parseInt(networkCache.getText().toString().trim()));
				} catch (NumberFormatException e) {
					// parseInt also rejects text beyond the int range, so "850" is stored, while
					// "" or "99999999999" puts the stored value back into the field and changes
					// nothing.
					networkCache.setText(String.valueOf(NVTKitModel.getNetwork_cache()));
				}
			}
		});
	}
}
