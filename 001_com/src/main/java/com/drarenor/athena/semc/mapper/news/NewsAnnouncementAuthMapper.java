/*
 * Mapper for news announcement auth rows that adds one tenant-scoped soft delete by news type.
 */
package com.drarenor.athena.semc.mapper.news;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementAut;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface NewsAnnouncementAuthMapper extends BaseMapper<NewsAnnouncementAut> {

    /**
     * Soft delete: flags rows and stamps del_time instead of removing them, and returns the number
     * of rows changed, which may be 0.
     */
    @Update("update t_news_announcement_auth set del_flag = 1, del_time = now() where news_type_id = #{newsTypeId} and tenant_id = #{tenantId}")
    int updateNewsTypeById(@Param("newsTypeId") Long newsTypeId, @Param("tenantId") String tenantId);
}
