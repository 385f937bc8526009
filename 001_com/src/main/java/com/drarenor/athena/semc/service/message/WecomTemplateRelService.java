package com.drarenor.athena.semc.service.message;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.message.WecomTemplateRel;

/**
 * 消息渠道企业微信模板给个人或部门关系表
 */
public interface WecomTemplateRelService extends IService<WecomTemplateRel> {


}
