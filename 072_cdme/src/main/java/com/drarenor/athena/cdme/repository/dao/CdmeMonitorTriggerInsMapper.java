/*
 * MyBatis-Plus mapper exposing only the inherited IBaseMapper CRUD operations for
 * MonitorTriggerInsModel.
 */
package com.drarenor.athena.cdme.repository.dao;

import com.drarenor.athena.cdme.repository.IBaseMapper;
import com.drarenor.athena.cdme.repository.model.MonitorTriggerInsModel;

public interface CdmeMonitorTriggerInsMapper extends IBaseMapper<MonitorTriggerInsModel> {
}
