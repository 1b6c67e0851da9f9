/*
 * Builds a plain list from the names of LevelTree's sets and hands the tapped name back to the
 * caller as the activity result, then closes; backing out leaves the result cancelled.
 */
package com.norvelin.android.photofari;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the level sets; a tap answers RESULT_OK with the set's name in "selected_pack".
 */
public class DlcActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlc);

		// Final so the click listener can read it; its positions match the adapter's rows, so
		// names.get(position) is the tapped set's name.
		final List<String> names = new ArrayList<String>();
		for (LevelTree.LevelSet set : LevelTree.getLevelSets()) {
			names.add(set.name);
		}
		ListView list = (ListView) findViewById(R.id.listLevel);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("selected_pack", names.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
