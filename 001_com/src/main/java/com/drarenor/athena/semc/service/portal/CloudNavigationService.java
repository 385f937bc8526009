/*
 * Declares two operations: one returns a list of net.sf.json JSONObject entries, and the other
 * saves a CompanyFactory condition.
 */
package com.drarenor.athena.semc.service.portal;

import com.drarenor.athena.semc.entity.common.CompanyFactory;

import java.util.List;

import net.sf.json.JSONObject;

public interface CloudNavigationService {
    public List<JSONObject> getCompanyFactoryList();

    void saveOrUpdateCompanyOrFactory(CompanyFactory condition);
}
