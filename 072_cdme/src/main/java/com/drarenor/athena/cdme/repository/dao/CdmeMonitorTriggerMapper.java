/*
 * MyBatis-Plus mapper exposing only the inherited IBaseMapper CRUD operations for
 * MonitorTriggerModel.
 */
package com.drarenor.athena.cdme.repository.dao;

import com.drarenor.athena.cdme.repository.IBaseMapper;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerModel;

public interface CdmeMonitorTriggerMapper extends IBaseMapper<MonitorTriggerModel> {
}
