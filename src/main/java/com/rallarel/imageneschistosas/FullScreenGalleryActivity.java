/*
 * Reuses the grid adapter with every view stretched to fill the Gallery, then records each
 * selection change in private preferences.
 */
package com.rallarel.imageneschistosas;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.rallarel.imageneschistosas.adapters.GridImageAdapter;
import com.rallarel.imageneschistosas.models.WPImage;

import java.util.ArrayList;

/**
 * Shows the images of the list it is handed one at a time, full screen, from the position it is
 * handed; the index shown is kept under "last_image" for MainActivity's next start.
 */
public class FullScreenGalleryActivity extends Activity implements AdapterView.OnItemSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_gallery);
		// The intent must carry a WPImage under PARC_WPIMAGE; without it wpImage is null and the
		// adapter line throws.
		WPImage wpImage = (WPImage) getIntent().getSerializableExtra(MainActivity.PARC_WPIMAGE);
		Gallery gallery = findViewById(R.id.gallery);
		// The cast holds because WPImage only ever stores an ArrayList, through its field and its
		// setter.
		gallery.setAdapter(new GridImageAdapter(this, (ArrayList<String>) wpImage.getImages()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return view;
			}
		});
		// A missing position extra opens the first image.
		gallery.setSelection(getIntent().getIntExtra(MainActivity.PARC_POSITION, 0));
		gallery.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// commit writes synchronously, so the index is stored when this returns; the file name and
		// key are the ones MainActivityTest reads back.
		getSharedPreferences("com.rallarel.imageneschistosas", MODE_PRIVATE).edit().putInt("last_image", position).commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
