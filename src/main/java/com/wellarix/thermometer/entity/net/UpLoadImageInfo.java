/*
 * Carries the personal image URL held by UpLoadImage's return_data.
 */
package com.wellarix.thermometer.entity.net;

public class UpLoadImageInfo{
	public String personal_image_url;
}
