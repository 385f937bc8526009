/*
 * Tenant-scoped create, read, update and delete for records keyed by messageId. Read and delete
 * take the concrete record class as an argument, so one interface serves every EchoAgileDataRecord
 * subtype and its matching collection.
 */
package com.drarenor.athena.agiledataecho.service;

import com.drarenor.athena.agiledataecho.mongodb.domain.EchoAgileDataRecord;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/**
 * adt 的 PPT文件、对话看板、分析师报告：按租户与 messageId 新增、读取、更新、删除
 */
public interface EchoAgileDataRecordService {

    Boolean add(EchoAgileDataRecord record, AuthoredUser user);

    <T extends EchoAgileDataRecord> T get(Object messageId, Class<T> type, AuthoredUser user);

    /**
     * 只更新传入的非空字段；问句按 questionId 合并(非空字段覆盖，新的问句追加)。没有该 messageId 的记录时返回 false
     */
    Boolean update(EchoAgileDataRecord record, AuthoredUser user);

    Boolean delete(Object messageId, Class<? extends EchoAgileDataRecord> type, AuthoredUser user);
}
