/*
 * Mapper for announcement read records that adds a grouped read count for several news items at
 * once.
 */
package com.drarenor.athena.semc.mapper.news;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementRead;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface NewsAnnouncementReadMapper extends BaseMapper<NewsAnnouncementRead> {

    /**
     * The foreach expands newsIds into an IN list, so [5, 7] becomes in (5,7). Each map holds
     * newsId and readCount, and ids with no read rows are absent from the result rather than
     * counted as 0.
     */
    @Select("<script>select news_id as newsId, count(1) as readCount from t_news_announcement_read where news_id in "
            + "<foreach collection='newsIds' item='id' open='(' separator=',' close=')'>#{id}</foreach> group by news_id</script>")
    List<Map<String, Object>> countByNewsIds(@Param("newsIds") List<Long> newsIds);
}
