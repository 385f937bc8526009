/*
 * MyBatis-Plus mapper exposing only the inherited IBaseMapper CRUD operations for
 * MonitorDeadLetterModel.
 */
package com.drarenor.athena.cdme.repository.dao;

import com.drarenor.athena.cdme.repository.IBaseMapper;
import com.drarenor.athena.cdme.repository.model.MonitorDeadLetterModel;

public interface CdmeMonitorDeadLetterMapper extends IBaseMapper<MonitorDeadLetterModel> {
}
