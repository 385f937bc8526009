/*
 * Declares data access for StandardDataName records keyed by String. On top of GenericDao it adds
 * add, update, delete, counting, listing, existence checks and approval-status queries.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.StandardDataName;

import java.util.List;
import java.util.Map;

public interface ApiMgmtStandardDataNameDao extends GenericDao<StandardDataName, String>  {
    StandardDataName add(StandardDataName dataName);
    StandardDataName update(StandardDataName dataName);
    Integer getRecordSize(Map<String, String> conditions);
    List<StandardDataName> fetch(Map<String, String> conditions);
    Boolean getExist(String dataName);
    List<String> getAllDataName();
    List<String> getAllType(String type);
    List<StandardDataName> getDataNameOrderByTime();
    Long getDataNameCount();
    /**
     * 删除接口基础资料
     * @param dataName 基础资料名称
     */
    Boolean delete(String dataName);
    /**
     * approvedStatus is a primitive long here, so it cannot be null, unlike the boxed parameters
     * elsewhere.
     */
    List<StandardDataName> getDataNameByApprovedStatus(long approvedStatus, boolean isFilterStsTask);
}
