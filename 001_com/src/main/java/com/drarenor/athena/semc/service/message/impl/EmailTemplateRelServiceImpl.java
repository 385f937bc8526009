package com.drarenor.athena.semc.service.message.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.entity.message.EmailTemplateRel;
import com.drarenor.athena.semc.mapper.message.EmailTemplateRelMapper;
import com.drarenor.athena.semc.service.message.EmailTemplateRelService;

import org.springframework.stereotype.Service;

/**
 * 消息渠道邮件模板给个人或部门关系表
 */
@Service
public class EmailTemplateRelServiceImpl extends ServiceImpl<EmailTemplateRelMapper, EmailTemplateRel> implements EmailTemplateRelService {


}
