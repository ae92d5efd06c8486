/*
 * Holds app-wide constants; the server root is joined with image names by the adapter and by the
 * fetch code.
 */
package com.rallarel.imageneschistosas;

public class Config {

	public static final String FACEBOOK_APP_ID = "0";

	/** The image server: its root lists the image names, one a line; each image is at root + name. */
	public static final String SERVER_URL = "http://localhost:8089/";
}
