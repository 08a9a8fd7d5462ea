/*
 * Response wrapper whose payload is a list of KnowledgeListDateBean entries.
 */
package com.wellarix.thermometer.entity.net;

import java.util.List;

public class KnowledgeListResBean extends BaseResponsBean {
    public List<KnowledgeListDateBean> return_data;
}
