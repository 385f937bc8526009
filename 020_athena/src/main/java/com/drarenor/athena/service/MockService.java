/*
 * Returns mock data, typed only as Object, for action metadata.
 */
package com.drarenor.athena.service;

import com.drarenor.athena.dao.ActionMetaDataDto;

public interface MockService {

    Object getMockDataByAction(ActionMetaDataDto actionMetaData);
}
