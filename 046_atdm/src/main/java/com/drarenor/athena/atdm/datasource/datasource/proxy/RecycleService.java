/*
 * Declares recycle-bin operations scoped by tenant, user or activity: counting and listing
 * records, inserting rows under a data key, deleting at several scopes and marking records
 * expired, unexpired or deleted. Each state change takes a RecycleRecordStateChangeDTO.
 */
package com.drarenor.athena.atdm.datasource.datasource.proxy;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.RecycleRecordStateChangeDTO;

import java.util.List;
import java.util.Map;

/***
 * 抽取流程与垃圾回收站功能联动的Service
 */
public interface RecycleService {

    /**
     * 依据Tenant和回收站的Key获取满足条件的资料数据
     * @param tenantId
     * @return
     */
    int getRecycleCount(String tenantId);
    List<Map<String,Object>> queryActivityList(String tenantId);

    /**
     * Returns a raw List, so the element type isn't fixed by this signature.
     */
    List queryActivityDataList(String tenantId,String activityCode);
    /**
     * 把抽取的供需单据关联数据刷入到回收站内去
     * @param user
     * @param dataKey 单据识别键 （例如CRM 那边的 ProductId)
     * @param recycleList
     */
    void insertRecycle(AuthoredUser user, String dataKey, List<Map<String, Object>> recycleList);

    /**
     * This overload deletes by tenant; the next one deletes by activity code and sequence number.
     * Both take the rows to remove as maps.
     */
    void deleteRecycle(AuthoredUser user, String tenantId, List<Map<String, Object>> unLinkIdList);

    void deleteRecycle(AuthoredUser authoredUser, String activityCode, String sequenceNo, List<Map<String, Object>> toDeleteDataList);


    void deleteAll(String tenantId);

    /**
     * Narrower than deleteAll: it removes only records for one activity code, and it carries the
     * acting user.
     */
    void deleteByActivityCode(AuthoredUser user, String activityCode);

    /**
     * 增加彻底删除数据的标识
     */
    void markExpired(RecycleRecordStateChangeDTO recycleRecordStateChangeDTO);


    /**
     * 调用资源回收站的逻辑删除第一种数据,只是状态标识修改成已经解约完成
     * @param recycleRecordStateChangeDTO
     */
    void markUnexpired(RecycleRecordStateChangeDTO recycleRecordStateChangeDTO);


    /**
     * 调用资源回收站的逻辑删除第二种数据,修改成已经完成的状态
     * @param recycleRecordStateChangeDTO
     */

    void markDeleted(RecycleRecordStateChangeDTO recycleRecordStateChangeDTO);

}
