package com.wellarix.thermometer.entity.net;

/**
 * Element of QuickeningListBean.return_data (fetal-movement records). Nothing reads its fields, so it
 * declares none.
 */
public class FetalMoveBean {
}
