/*
 * MyBatis-Plus mapper exposing only the inherited IBaseMapper CRUD operations for
 * MonitorRuleCdcModel.
 */
package com.drarenor.athena.cdme.repository.dao;

import com.drarenor.athena.cdme.repository.IBaseMapper;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;

public interface CdmeMonitorRuleCdcMapper extends IBaseMapper<MonitorRuleCdcModel> {
}
