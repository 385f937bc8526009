/*
 * MyBatis-Plus mapper exposing only the inherited IBaseMapper CRUD operations for
 * MqttServerConfigModel.
 */
package com.drarenor.athena.cdme.repository.dao;

import com.drarenor.athena.cdme.repository.IBaseMapper;
import com.drarenor.athena.cdme.repository.model.MqttServerConfigModel;

public interface CdmeMqttServerConfigMapper extends IBaseMapper<MqttServerConfigModel> {
}
