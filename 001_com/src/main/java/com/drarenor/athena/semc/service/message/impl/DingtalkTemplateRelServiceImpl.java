package com.drarenor.athena.semc.service.message.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.entity.message.DingtalkTemplateRel;
import com.drarenor.athena.semc.mapper.message.DingtalkTemplateRelMapper;
import com.drarenor.athena.semc.service.message.DingtalkTemplateRelService;

import org.springframework.stereotype.Service;

/**
 * 消息渠道钉钉模板给个人或部门关系表
 */
@Service
public class DingtalkTemplateRelServiceImpl extends ServiceImpl<DingtalkTemplateRelMapper, DingtalkTemplateRel> implements DingtalkTemplateRelService {


}
