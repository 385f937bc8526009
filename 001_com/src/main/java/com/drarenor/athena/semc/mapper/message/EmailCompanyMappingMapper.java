package com.drarenor.athena.semc.mapper.message;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.message.EmailCompanyMapping;

/**
 * @description: 邮箱公司映射表
 */
public interface EmailCompanyMappingMapper extends BaseMapper<EmailCompanyMapping> {

}
