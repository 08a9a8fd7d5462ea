/*
 * Serializable holder for version name, info and URL strings; the version name defaults to "0".
 */
package com.wellarix.thermometer.entity;

import java.io.Serializable;

public class ApkUpdateInfo implements Serializable{
	
	public String version_name="0";
	public String version_info="";
	public String version_url="";
}
