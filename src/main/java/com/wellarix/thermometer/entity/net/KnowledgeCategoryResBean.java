/*
 * Response wrapper whose payload is a list of knowledge categories.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class KnowledgeCategoryResBean extends BaseResponsBean {
    public List<KnowledgeCategoryDateBean> return_data;
}
