/*
 * MyBatis-Plus mapper for EchoBulletinReadRecord rows. BaseMapper supplies generic CRUD, and one
 * extra statement takes a user, a tenant and a list of ids together.
 */
package com.drarenor.athena.agiledataecho.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.agiledataecho.domain.EchoBulletinReadRecord;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface EchoBulletinReadRecordMapper extends BaseMapper<EchoBulletinReadRecord> {
    void insertBatch(@Param("userId") String userId, @Param("tenantId") String tenantId,@Param("sidList") List<String> sidList);

}
