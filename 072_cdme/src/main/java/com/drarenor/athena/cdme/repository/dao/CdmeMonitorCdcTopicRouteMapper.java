/*
 * MyBatis-Plus mapper giving inherited CRUD operations on MonitorCdcTopicRouteModel through
 * IBaseMapper, with no custom queries.
 */
package com.drarenor.athena.cdme.repository.dao;

import com.drarenor.athena.cdme.repository.IBaseMapper;
import com.drarenor.athena.cdme.repository.model.MonitorCdcTopicRouteModel;

public interface CdmeMonitorCdcTopicRouteMapper extends IBaseMapper<MonitorCdcTopicRouteModel> {
}
