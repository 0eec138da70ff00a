/*
 * Shows the names of the files in the local folder as a plain one-line list, sorted by name and
 * built once when the screen is created.
 */
package com.tortetec.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rjfksecond.sz.R;
import com.tortetec.util.Util;

import java.util.Arrays;

/**
 * The local album: lists the files in the app's local folder.
 */
public class LocalFileActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localfile);
		// The folder is made before it is listed, so a first run shows an empty list.
		Util.checkLocalFolder();
		String[] names = Util.getLocalFolder().list();
		Arrays.sort(names);
		ListView list = (ListView) findViewById(R.id.filelist);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
