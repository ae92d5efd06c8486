package com.rallarel.imageneschistosas;

public class Config {

	public static final String FACEBOOK_APP_ID = "0";

	/** The image server: "" answers the list of image names, one a line, and each name its image. */
	public static final String SERVER_URL = "http://localhost:8089/";
}
