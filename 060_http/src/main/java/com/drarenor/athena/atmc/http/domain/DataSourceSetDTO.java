/*
 * Carries data-source JSON objects plus a mainDatasource string; Lombok @Data supplies accessors.
 */
package com.drarenor.athena.atmc.http.domain;

import java.util.List;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class DataSourceSetDTO {

    private List<JSONObject> dataSourceList;

    private String mainDatasource;

}
