/*
 * Stores search terms with plain JDBC as update-then-insert: it first tries to refresh the
 * matching row's timestamp and inserts only when no row was touched.
 */
package com.drarenor.athena.atmc.search.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.search.service.SearchRecordService;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.time.LocalDateTime;

/**
 * 记录用户的搜索词：同一用户、类型、搜索词只留一条，再次搜索时刷新时间
 */
@Service
public class SearchRecordServiceImpl implements SearchRecordService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void insertOrUpdate(AuthoredUser user, String type, String term) {
        // Blank terms, including null and whitespace-only ones, are never recorded.
        if (StringUtils.isBlank(term)) {
            return;
        }
        // One timestamp is taken up front so the update and the insert write the same search_time.
        LocalDateTime now = LocalDateTime.now();
        int updated = jdbcTemplate.update("update search_record set search_time = ? where tenant_id = ? and user_id = ? and type = ? and term = ?",
                now, user.getTenantId(), user.getUserId(), type, term);
        // Zero affected rows means no record yet exists for this tenant, user, type and term, so a
        // new one is inserted.
        if (updated == 0) {
            jdbcTemplate.update("insert into search_record (tenant_id, user_id, type, term, search_time) values (?, ?, ?, ?, ?)",
                    user.getTenantId(), user.getUserId(), type, term, now);
        }
    }
}
