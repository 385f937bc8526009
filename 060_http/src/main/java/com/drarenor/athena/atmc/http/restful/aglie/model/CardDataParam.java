/*
 * Carries the inputs of getBatchCardBusinessMessage: the ids to fetch, activity data, refresh
 * type, bkInfo and page code.
 */
package com.drarenor.athena.atmc.http.restful.aglie.model;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CardDataParam {
    private List<Long> ids;
    private Map<String,Object> activityData;
    private String refreshCardType;
    private Map<String,Object> bkInfo;
    private String pageCode;
}
