/*
 * Holds the inputs of a data query: action, paging, sort and search maps, parameters, execution
 * context, JSON settings, two condition lists and a state code. Lombok @Data generates accessors,
 * equals and toString.
 */
package com.drarenor.athena.atdm.adsc.dto;

import com.drarenor.athena.atdm.datasource.domain.Action;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.dto.PageInfo;
import lombok.Data;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * adsc查询数据dto
 */
@Data
public class AdscDataQueryDTO {

    private Action action;
    private PageInfo pageInfo;
    private List<Map> sortInfo;
    private List<Map> searchInfo;
    private String rowSizeType;
    private Map<String,Object> parameter;

    private ExecuteContext executeContext;

    /**
     * Settings use net.sf.json's JSONObject rather than a Map.
     */
    private JSONObject settings;

    private List<String> conditionFeildId;

    private List<String> conditionFileds;

    private String dataStateCode;
}
