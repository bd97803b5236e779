package com.dranonor.naats;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dranonor.naats.player.NaatsPlayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's start: lists the shipped naats by title, and a tapped row opens the player at that
 * position.
 */
public class NaatsListviewActivity extends ListActivity {
	/**
	 * Entries with "title" and "url"; NaatsPlayer plays this same list object.
	 */
	public static ArrayList<HashMap<String, String>> naatsList = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String titles[] = getResources().getStringArray(R.array.naat_titles);
		String urls[] = getResources().getStringArray(R.array.naat_urls);
		naatsList.clear();
		for (int i = 0; i < titles.length; i++) {
			HashMap<String, String> naat = new HashMap<String, String>();
			naat.put("title", titles[i]);
			naat.put("url", urls[i]);
			naatsList.add(naat);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		Intent i = new Intent(this, NaatsPlayer.class);
		i.putExtra("position", position);
		startActivity(i);
	}
}
