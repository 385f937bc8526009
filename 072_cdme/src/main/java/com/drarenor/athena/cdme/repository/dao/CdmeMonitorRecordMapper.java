/*
 * MyBatis-Plus mapper exposing only the inherited IBaseMapper CRUD operations for
 * MonitorRecordModel.
 */
package com.drarenor.athena.cdme.repository.dao;

import com.drarenor.athena.cdme.repository.IBaseMapper;
import com.drarenor.athena.cdme.repository.model.MonitorRecordModel;

public interface CdmeMonitorRecordMapper extends IBaseMapper<MonitorRecordModel> {

}
