/*
 * Response holder whose return_data carries a list of LabelList entries.
 */
package com.wellarix.thermometer.entity.net;

import java.util.ArrayList;

public class PersonlabelBean extends BaseResponsBean{
	public ArrayList<LabelList> return_data;
}
