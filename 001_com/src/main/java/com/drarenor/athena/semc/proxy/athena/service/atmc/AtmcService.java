package com.drarenor.athena.semc.proxy.athena.service.atmc;

import com.drarenor.athena.semc.dto.homepage.HomeSearchDTO;
import com.drarenor.athena.semc.proxy.athena.service.atmc.model.GroupRuleDTO;
import com.drarenor.athena.semc.proxy.athena.service.atmc.model.GroupValueDTO;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * Search and grouping queries.
 */
public interface AtmcService {

    /**
     * The user token is passed explicitly; searchNum limits how many results are wanted.
     */
    List<HomeSearchDTO> searchResult(String userToken, String keyword, Integer searchNum);

    List<GroupRuleDTO> queryGroupRule();

    List<GroupRuleDTO> queryGroupConditionRule(String group);

    List<GroupValueDTO> queryGroupTodoValue(String group, List<JSONObject> todoConditions);
}
