package com.drarenor.athena.semc.mapper.news;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementFavorite;

/**
 * <p>
 * 公告收藏 Mapper 接口
 * </p>
 */
public interface NewsAnnouncementFavoriteMapper extends BaseMapper<NewsAnnouncementFavorite> {

}
