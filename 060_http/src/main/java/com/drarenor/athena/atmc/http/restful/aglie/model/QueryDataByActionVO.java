/*
 * Groups a typed action with business-unit strings and process data under the name of queryData's
 * parameter.
 */
package com.drarenor.athena.atmc.http.restful.aglie.model;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmActionDTO;

import java.util.Map;

import lombok.Data;

@Data
public class QueryDataByActionVO {
    private TmActionDTO tmAction;
    private Map<String,String> businessUnit;
    private Map<String,Object> bpmData;
}
