/*
 * Mapper for news announcements that adds one tenant-scoped soft delete of all announcements of a
 * type.
 */
package com.drarenor.athena.semc.mapper.news;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.news.NewsAnnouncement;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface NewsAnnouncementMapper extends BaseMapper<NewsAnnouncement> {

    /**
     * Marks rows deleted with del_flag 1 and the database's current time, and returns how many
     * rows matched.
     */
    @Update("update t_news_announcement set del_flag = 1, del_time = now() where news_type_id = #{newsTypeId} and tenant_id = #{tenantId}")
    int updateNewsTypeById(@Param("newsTypeId") Long newsTypeId, @Param("tenantId") String tenantId);
}
