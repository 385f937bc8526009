package com.drarenor.athena.semc.service.message;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.message.EmailTemplateRel;

/**
 * 消息渠道邮件模板给个人或部门关系表
 */
public interface EmailTemplateRelService extends IService<EmailTemplateRel> {


}
