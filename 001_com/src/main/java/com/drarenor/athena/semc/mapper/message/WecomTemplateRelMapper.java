package com.drarenor.athena.semc.mapper.message;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.message.WecomTemplateRel;

import java.util.List;

/**
 * <p>
 * 企业微信人员表 Mapper 接口
 * </p>
 *
 */
public interface WecomTemplateRelMapper extends BaseMapper<WecomTemplateRel> {
    
    /**
     * 模板消息-企业微信-查询人员
     *
     * @param tenantId     租户主键
     * @param userKeyword  员工姓名/手机号码
     * @param flag         标识
     * @return 结果
     */
    @InterceptorIgnore(tenantLine = "true")
    List<WecomTemplateRel> queryWeComUserByCondition(String tenantId, String userKeyword, String flag);
}
