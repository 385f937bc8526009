/*
 * Declares data access for StandardApiDataName records keyed by Integer. They are fetched per api
 * version id, optionally by message type, and can be batch saved, deleted per version, or filled
 * into StandardApiVersion lists.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;

import java.util.List;

public interface ApiMgmtStandardApiDataNameDao extends GenericDao<StandardApiDataName , Integer> {

    /**
     * isToKen is a boxed Boolean, so callers may pass null as well as true or false.
     */
    List<StandardApiDataName> getByApiVerId(Long apiVerId,Boolean isToKen);

    List<StandardApiDataName> getByApiVerIdAndMsgType(Long apiVerId,Integer messageType,Boolean isToKen);

    /**
     * 批量获取接口基础资料
     * @param apiVersionIds
     * @return
     */
    List<StandardApiDataName> selectByVersionIds(List<Long> apiVersionIds);

    /**
     * 批量保存api基础资料
     * @param apiDataNames
     */
    void batchSave(List<StandardApiDataName> apiDataNames);

    /**
     * 删除接口关联的基础资料
     * @param apiVerId
     * @return
     */
    int deleteByApiVerId(Long apiVerId);

    /**
     * 为接口版本填充基础资料信息
     * @param apiVersions
     */
    void fillStandardApiDataNames(List<StandardApiVersion> apiVersions);
}
