package com.drarenor.athena.ania.mapper.mysql;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ania.mysql.domain.EchoBulletinReadRecord;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * @Description：公告已读标记Mapper
 */
@Component
public interface EchoBulletinReadRecordMapper extends BaseMapper<EchoBulletinReadRecord> {

    /**
     * 批量同步标记已读
     */
    void insertBatch(@Param("userId") String userId,
                     @Param("tenantId") String tenantId,
                     @Param("sidList") List<String> sidList);
}
