package com.drarenor.athena.semc.service.message.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.entity.message.SmsTemplateRel;
import com.drarenor.athena.semc.mapper.message.SmsTemplateRelMapper;
import com.drarenor.athena.semc.service.message.SmsTemplateRelService;

import org.springframework.stereotype.Service;

/**
 * 消息渠道短信模板给个人或部门关系表
 */
@Service
public class SmsTemplateRelServiceImpl extends ServiceImpl<SmsTemplateRelMapper, SmsTemplateRel> implements SmsTemplateRelService {


}
