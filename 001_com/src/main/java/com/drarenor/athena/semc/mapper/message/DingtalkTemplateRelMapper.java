package com.drarenor.athena.semc.mapper.message;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.message.DingtalkTemplateRel;

import java.util.List;

/**
 * <p>
 * 钉钉人员表 Mapper 接口
 * </p>
 *
 */
public interface DingtalkTemplateRelMapper extends BaseMapper<DingtalkTemplateRel> {
    
    /**
     * 模板消息-钉钉-查询人员
     *
     * @param tenantId     租户主键
     * @param userKeyword  员工姓名/手机号码
     * @param flag         标识
     * @return 结果
     */
    @InterceptorIgnore(tenantLine = "true")
    List<DingtalkTemplateRel> queryDingTalkUserByCondition(String tenantId, String userKeyword, String flag);
}
