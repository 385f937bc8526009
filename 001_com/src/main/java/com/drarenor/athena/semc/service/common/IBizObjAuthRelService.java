/*
 * Manages BizObjAuthRel authorization records on top of MyBatis-Plus IService. It covers batch
 * insertion from a BizObjAuthRelBatchVo with an int token, a separate save path for link
 * applications, lookup by business object id, and lookup by a list of KnowledgeApplicationRef
 * conditions.
 */
package com.drarenor.athena.semc.service.common;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.common.BizObjAuthRel;
import com.drarenor.athena.semc.entity.portal.KnowledgeApplicationRef;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelBatchForLinkReq;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelBatchVo;

import java.util.List;

public interface IBizObjAuthRelService  extends IService<BizObjAuthRel> {
    /**
     * 批量新增授权关系信息
     * @param bizObjAuthRelBatchVo
     */
    public void addBizObjectAuthRel(BizObjAuthRelBatchVo bizObjAuthRelBatchVo, int token);

    /**
     * A save path separate from addBizObjectAuthRel that takes a link-specific request and no
     * token.
     */
    void saveBizObjectAuthRelForLinkApp(BizObjAuthRelBatchForLinkReq bizObjAuthRelBatchForLinkReq);

    /**
     * 查询授权关系列表
     * @param bizObjId
     * @return
     */
    List<BizObjAuthRel> qryBizObjAuthRel(Integer bizObjId);

    /**
     * 根据授权设置的条件查询数据列表
     * @param authConditionList
     * @return
     */
    List<BizObjAuthRel> queryAuthListByAppId(List<KnowledgeApplicationRef> authConditionList);

}
