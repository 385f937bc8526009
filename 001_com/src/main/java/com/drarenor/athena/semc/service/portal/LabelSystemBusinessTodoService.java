/*
 * Declares group queries in two variants, agile and third, and has no MyBatis-Plus base. Each
 * variant has a group list built from a QueryGroupReq and a value lookup from LabelSystemData.
 */
package com.drarenor.athena.semc.service.portal;

import com.drarenor.athena.semc.dto.portal.QueryGroupReq;
import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.vo.portal.GroupRuleResp;
import com.drarenor.athena.semc.vo.portal.GroupRuleValueResp;

import java.util.List;

public interface LabelSystemBusinessTodoService {
    List<GroupRuleResp> queryAgileGroupList(QueryGroupReq queryGroupReq);

    List<GroupRuleResp> queryThirdGroupList(QueryGroupReq queryGroupReq);

    /**
     * The agile value query also needs a modelId and returns a list, while the third variant
     * returns a single GroupRuleValueResp.
     */
    List<GroupRuleValueResp> queryAgileGroupValueList(String modelId, LabelSystemData labelSystemData);

    GroupRuleValueResp queryThirdGroupValueList(LabelSystemData labelSystemData);
}
