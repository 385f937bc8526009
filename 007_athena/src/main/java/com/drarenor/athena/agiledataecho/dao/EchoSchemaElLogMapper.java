/*
 * MyBatis-Plus mapper for EchoSchemaElementLog rows, adding a lookup of the schema element log
 * entries for a message id.
 */
package com.drarenor.athena.agiledataecho.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.agiledataecho.domain.EchoSchemaElementLog;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public interface EchoSchemaElLogMapper extends BaseMapper<EchoSchemaElementLog> {
    List<EchoSchemaElementLog> getSchemaElInfoByMessageId(String messageId);
}
