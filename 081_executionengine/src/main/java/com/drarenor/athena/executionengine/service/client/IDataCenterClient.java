/*
 * Declares a client that fetches data-center data as a JSON array for a given request DTO.
 */
package com.drarenor.athena.executionengine.service.client;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.executionengine.dto.DataCenterDto;

public interface IDataCenterClient {
    public JSONArray getDataCenterData(DataCenterDto dataCenterDto);
}
