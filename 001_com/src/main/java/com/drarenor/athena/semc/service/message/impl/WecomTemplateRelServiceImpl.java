package com.drarenor.athena.semc.service.message.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.entity.message.WecomTemplateRel;
import com.drarenor.athena.semc.mapper.message.WecomTemplateRelMapper;
import com.drarenor.athena.semc.service.message.WecomTemplateRelService;

import org.springframework.stereotype.Service;

/**
 * 消息渠道企业微信模板给个人或部门关系表
 */
@Service
public class WecomTemplateRelServiceImpl extends ServiceImpl<WecomTemplateRelMapper, WecomTemplateRel> implements WecomTemplateRelService {


}
