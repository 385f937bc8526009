/*
 * Repository contract for MQTT server configuration models. It adds a full server list, a lookup
 * by business source and a list of business source strings.
 */
package com.drarenor.athena.cdme.service.srp.db;

import com.drarenor.athena.cdme.core.base.IRepositoryService;
import com.drarenor.athena.cdme.repository.model.MqttServerConfigModel;

import java.util.List;

public interface IMqttServerConfigService extends IRepositoryService<MqttServerConfigModel> {

	List<MqttServerConfigModel> getServerList();

	MqttServerConfigModel getServerListByBusinessSources(String businessSources);

	List<String> getbusinessSourcesList();
}
