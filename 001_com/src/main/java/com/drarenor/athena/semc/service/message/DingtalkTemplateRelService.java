package com.drarenor.athena.semc.service.message;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.message.DingtalkTemplateRel;

/**
 * 消息渠道钉钉模板给个人或部门关系表
 */
public interface DingtalkTemplateRelService extends IService<DingtalkTemplateRel> {


}
