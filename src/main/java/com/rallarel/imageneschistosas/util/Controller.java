/*
 * Downloads the server root listing and turns each line into one image name, in the order the
 * server sent them.
 */
package com.rallarel.imageneschistosas.util;

import com.rallarel.imageneschistosas.Config;
import com.rallarel.imageneschistosas.models.WPImage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class Controller {

	public static WPImage fetchWPImage() throws IOException {
		ArrayList<String> names = new ArrayList<String>();
		// Read as UTF-8 line by line; a blank line becomes an empty name, an empty body gives an
		// empty list, and the reader is closed even when reading throws.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(Config.SERVER_URL).openStream(), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				names.add(line);
			}
		} finally {
			reader.close();
		}
		WPImage image = new WPImage();
		image.setImages(names);
		return image;
	}
}
