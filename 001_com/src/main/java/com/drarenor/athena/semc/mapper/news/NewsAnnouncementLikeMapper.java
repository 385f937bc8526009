package com.drarenor.athena.semc.mapper.news;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementLike;

/**
 * <p>
 * 公告喜欢 Mapper 接口
 * </p>
 */
public interface NewsAnnouncementLikeMapper extends BaseMapper<NewsAnnouncementLike> {

}
