/*
 * Reads the parameters of one tenant and eoc id, and saves a batch of parameter entities.
 */
package com.drarenor.athena.appparameter.dao;

import com.drarenor.athena.appparameter.entity.AppParamEntity;

import java.util.List;

public interface IAppParamDao {

    List<AppParamEntity> queryAppParams(String tenantId, String eocId);

    void saveAppParams(List<AppParamEntity> appParams);
}
