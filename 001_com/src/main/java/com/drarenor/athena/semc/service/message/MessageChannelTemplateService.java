/*
 * Declares template management for message channels: listing by request, status and content
 * updates that both take SaveTemplateReq and return a Long, upkeep of the relation records linked
 * to a template, and template copying. IService adds generic CRUD on MessageChannelTemplate.
 */
package com.drarenor.athena.semc.service.message;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.message.CopyTemplateReq;
import com.drarenor.athena.semc.dto.message.QueryTemplateListReq;
import com.drarenor.athena.semc.dto.message.QueryTemplateListResp;
import com.drarenor.athena.semc.dto.message.QueryTemplateRelResp;
import com.drarenor.athena.semc.dto.message.SaveTemplateReq;
import com.drarenor.athena.semc.dto.message.TemplateRelReq;
import com.drarenor.athena.semc.entity.message.MessageChannelTemplate;

import java.util.List;

/**
 * <p>
 * 消息渠道模板表 服务类
 * </p>
 *
 */
public interface MessageChannelTemplateService extends IService<MessageChannelTemplate> {

    /**
     * //查询模板列表
     * @return
     */
    List<QueryTemplateListResp> queryTemplateList(QueryTemplateListReq req);

    //根据模板启用禁用
    Long updateStatus(SaveTemplateReq req);

    //修改模板
    Long updateTemplate(SaveTemplateReq req);

    /**
     * Query, add and delete of relations all take the same TemplateRelReq, so one request type
     * describes the relation for each of the three calls.
     */
    QueryTemplateRelResp queryRelPerson(TemplateRelReq req);

    void addRelPerson(TemplateRelReq req);

    void delRelPerson(TemplateRelReq req);

    /**
     * Returns event ids as plain strings for an app code and channel type, not as entities.
     */
    List<String> queryEventIdList(String appCode, String channelType);

    Long queryChildTemplateCount(Long templateId);

    /**
     * Copying is driven entirely by CopyTemplateReq and returns nothing, so no new template id is
     * handed back to the caller.
     */
    void copyTemplate(CopyTemplateReq req);
}
