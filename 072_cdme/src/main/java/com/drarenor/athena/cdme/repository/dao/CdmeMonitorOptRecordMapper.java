/*
 * MyBatis-Plus mapper exposing only the inherited IBaseMapper CRUD operations for
 * MonitorOptRecordModel.
 */
package com.drarenor.athena.cdme.repository.dao;

import com.drarenor.athena.cdme.repository.IBaseMapper;
import com.drarenor.athena.cdme.repository.model.MonitorOptRecordModel;

public interface CdmeMonitorOptRecordMapper extends IBaseMapper<MonitorOptRecordModel> {
}
