package com.drarenor.athena.semc.mapper.message;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.message.SmsTemplateRel;

import java.util.List;

/**
 * <p>
 * 短信人员表 Mapper 接口
 * </p>
 *
 */
public interface SmsTemplateRelMapper extends BaseMapper<SmsTemplateRel> {
    
    /**
     * 查询人员电话 by 条件
     *
     * @param tenantId      租户主键
     * @param userName      人员名称
     * @param mobileNumber  人员电话
     * @return 结果
     */
    @InterceptorIgnore(tenantLine = "true")
    List<SmsTemplateRel> queryTelephoneByCondition(String tenantId, String userName, String mobileNumber);
}
