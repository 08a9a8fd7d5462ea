/*
 * Response holder wrapping an UpLoadImageInfo that carries the image URL.
 */
package com.wellarix.thermometer.entity.net;

public class UpLoadImage extends BaseResponsBean {
	public UpLoadImageInfo return_data;
}
