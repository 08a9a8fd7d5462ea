/*
 * Upload payload pairing a user id with raw image bytes.
 */
package com.wellarix.thermometer.entity.net;

public class UpLoadImageRequest {
	public String uid; // 用户uid
	public byte[] personal_image;//用户头像
}
