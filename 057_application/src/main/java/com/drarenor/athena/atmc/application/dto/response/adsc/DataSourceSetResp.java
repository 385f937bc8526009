/*
 * Lists data sources as raw JSON objects alongside the name of a main data source.
 */
package com.drarenor.athena.atmc.application.dto.response.adsc;

import java.util.List;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class DataSourceSetResp {
    private List<JSONObject> dataSourceList;
    private String mainDatasource;
}
