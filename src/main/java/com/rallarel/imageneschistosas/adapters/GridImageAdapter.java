/*
 * Adapts a list of image names to ImageViews whose pictures Picasso fetches from the image server;
 * the list is held by reference, not copied.
 */
package com.rallarel.imageneschistosas.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rallarel.imageneschistosas.Config;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridImageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mImages;

	public GridImageAdapter(Context context, ArrayList<String> images) {
		mContext = context;
		mImages = images;
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles convertView only when it is already an ImageView; otherwise, null included, a
		// new view is made.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		imageView.setAdjustViewBounds(true);
		Picasso.with(mContext).load(Config.SERVER_URL + mImages.get(position)).into(imageView);
		return imageView;
	}
}
