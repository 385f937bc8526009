package com.drarenor.athena.executionengine.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Describes the data a request asks for: its items and dimensions, the caller's permissions, the
 * product lines to query and the dynamic schema applied after pulling.
 */
@Data
public class DataDescription {
    /**
     * dataItems and dynamicSchema start empty. The other fields stay null until set.
     */
    private List<DataItem> dataItems = new ArrayList<>();
    private List<String> dimensions;
    private JSONObject permissions;
    private JSONArray datasetPermissions;
    private JSONArray productLineRows;
    private JSONArray productLineInfo;
    private JSONObject dynamicSchema = new JSONObject();
    private boolean dataset;
}
