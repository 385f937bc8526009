/*
 * Declares two reads from LabelSystemData: one gives config data as a net.sf.json JSONArray, the
 * other gives content as a string-keyed map.
 */
package com.drarenor.athena.semc.service.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemData;

import java.util.Map;

import net.sf.json.JSONArray;

public interface LabelSystemCountService {

    JSONArray queryCountConfigData(LabelSystemData labelSystemData);

    Map<String,Object> queryCountContentDataByConfig(LabelSystemData systemData);

}
