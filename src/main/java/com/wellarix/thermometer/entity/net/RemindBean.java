/*
 * Plain reminder record; every string field starts empty rather than null.
 */
package com.wellarix.thermometer.entity.net;

public class RemindBean{
	public String id = ""; 
	public String pid = "";
	public String title = "";
	public String suitable_true = "";
	public String suitable_false = "";
	public String view_url = "";
}
