/*
 * Registers as MyBatis mappers the interfaces under the dao package that extend the MyBatis-Plus
 * BaseMapper, so each becomes an injectable Spring bean.
 */
package com.drarenor.athena.atmc.common.config.mybatis;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Configuration;

@MapperScan(basePackages = "com.drarenor.athena.atmc.common.dao", markerInterface = BaseMapper.class)
@Configuration
public class AtmcMyBatisAutoConfiguration {
}
