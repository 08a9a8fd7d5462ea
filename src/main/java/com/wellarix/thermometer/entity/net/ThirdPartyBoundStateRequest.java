/*
 * One bound third-party entry: a record id plus third-party name.
 */
package com.wellarix.thermometer.entity.net;

public class ThirdPartyBoundStateRequest{
	public String id;
	public String thirdParty;
}
