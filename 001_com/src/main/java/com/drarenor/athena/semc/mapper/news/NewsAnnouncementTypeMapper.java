/*
 * Mapper for news announcement types that adds a lookup of the live child types under one parent.
 */
package com.drarenor.athena.semc.mapper.news;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementType;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import java.util.List;

@Mapper
public interface NewsAnnouncementTypeMapper extends BaseMapper<NewsAnnouncementType> {

    /**
     * Keeps rows whose del_flag is null or 0, so unflagged legacy rows still count as live, and
     * returns them in sort order.
     */
    @Select("select * from t_news_announcement_type where tenant_id = #{tenantId} and parent_id = #{parentId} and (del_flag is null or del_flag = 0) order by sort")
    List<NewsAnnouncementType> queryNewsTypeListByParentId(@Param("tenantId") String tenantId, @Param("parentId") Long parentId);
}
