package com.wellarix.thermometer.entity.net;

import java.util.List;

public class VaccineListBean extends BaseResponsBean {
	public List<VaccineTableBean> return_data;
}
