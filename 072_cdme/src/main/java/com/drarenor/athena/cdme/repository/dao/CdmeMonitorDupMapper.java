/*
 * MyBatis-Plus mapper with inherited IBaseMapper CRUD operations for MonitorDupModel and no extra
 * methods.
 */
package com.drarenor.athena.cdme.repository.dao;

import com.drarenor.athena.cdme.repository.IBaseMapper;
import com.drarenor.athena.cdme.repository.model.MonitorDupModel;

public interface CdmeMonitorDupMapper extends IBaseMapper<MonitorDupModel> {
}
