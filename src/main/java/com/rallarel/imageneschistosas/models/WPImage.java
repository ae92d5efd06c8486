/*
 * Carries the image name list, serializable so it can travel as an intent extra; the getter hands
 * out the stored list itself, not a copy.
 */
package com.rallarel.imageneschistosas.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WPImage implements Serializable {

	private ArrayList<String> images = new ArrayList<String>();

	public List<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
}
