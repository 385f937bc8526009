package com.drarenor.athena.semc.service.message;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.message.SmsTemplateRel;

/**
 * 消息渠道短信模板给个人或部门关系表
 */
public interface SmsTemplateRelService extends IService<SmsTemplateRel> {


}
