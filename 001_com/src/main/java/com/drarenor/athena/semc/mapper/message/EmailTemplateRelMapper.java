package com.drarenor.athena.semc.mapper.message;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.dto.message.TemplateRelReq;
import com.drarenor.athena.semc.entity.message.EmailTemplateRel;

import java.util.List;

/**
 * <p>
 * 邮箱人员表 Mapper 接口
 * </p>
 *
 */
public interface EmailTemplateRelMapper extends BaseMapper<EmailTemplateRel> {
    
    /**
     * 模板消息-邮箱-查询人员
     *
     * @param tenantId        租户主键
     * @param templateRelReq  模板消息-邮箱-查询人员-req
     * @return 结果
     */
    @InterceptorIgnore(tenantLine = "true")
    List<EmailTemplateRel> queryEmailByCondition(String tenantId, TemplateRelReq templateRelReq);
}
