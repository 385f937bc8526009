/*
 * Extends MyBatis-Plus IService for KnowledgeApplicationRef with a list query returning a
 * ResponseBody, a batch insert from request objects, and user authorization over ref entities.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResponseBody;
import com.drarenor.athena.semc.dto.portal.KnowledgeApplicationListReq;
import com.drarenor.athena.semc.dto.portal.KnowledgeApplicationNewDataReq;
import com.drarenor.athena.semc.entity.portal.KnowledgeApplicationRef;

import java.util.List;

/**
 * <p>
 * 知识库应用关系表 服务类
 * </p>
 *
 */
public interface IknowledgeApplicationService extends IService<KnowledgeApplicationRef> {

    ResponseBody getKnowledgeApplicationList(KnowledgeApplicationListReq knowledgeApplicationListReq);

    /**
     * Takes request DTOs, while authorizeUserApp takes KnowledgeApplicationRef entities directly.
     */
    void batchInsertRecord(List<KnowledgeApplicationNewDataReq> knowledgeApplicationNewDataReqs);

    /**
     * delFlag is a single boxed Integer applied together with the whole list.
     */
    void authorizeUserApp(List<KnowledgeApplicationRef> knowledgeApplicationNewDataReqs , Integer delFlag);
}
