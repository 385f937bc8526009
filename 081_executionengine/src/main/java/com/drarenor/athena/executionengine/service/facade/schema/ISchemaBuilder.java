/*
 * Declares builders that turn a DataDescription plus request values into string-keyed query-schema
 * maps, or into a DataCenterParamBo.
 */
package com.drarenor.athena.executionengine.service.facade.schema;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.bo.DataCenterParamBo;
import com.drarenor.athena.executionengine.model.DataDescription;

import java.util.Map;

public interface ISchemaBuilder {

    Map<String, Object> buildQuerySchema(JSONObject values, Map<String, Object> additional, String entityType, DataDescription dataDescription);

    /**
     * Same inputs as buildQuerySchema but without the entityType argument.
     */
    Map<String, Object> buildQuerySchemaByNewStrategy(JSONObject values, Map<String, Object> additional, DataDescription dataDescription);

    /**
     * Takes a single entity oid in place of a JSON values object.
     */
    Map<String, Object> buildExportQuerySchema(String entityOid, Map<String, Object> additional, DataDescription dataDescription);

    DataCenterParamBo buildDataCenterSchema(DataDescription dataDescription);

}
