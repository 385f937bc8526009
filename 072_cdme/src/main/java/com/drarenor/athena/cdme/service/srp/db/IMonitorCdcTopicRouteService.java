/*
 * Looks up a single CDC topic route model by topic and group.
 */
package com.drarenor.athena.cdme.service.srp.db;

import com.drarenor.athena.cdme.repository.model.MonitorCdcTopicRouteModel;

public interface IMonitorCdcTopicRouteService {

    MonitorCdcTopicRouteModel getByTopicAndGroup(String topic, String group);
}
