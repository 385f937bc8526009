/*
 * Generic BaseMapper CRUD for NewsAnnouncementTypeAuth rows; no custom statements.
 */
package com.drarenor.athena.semc.mapper.news;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementTypeAuth;

public interface NewsAnnouncementTypeAuthMapper extends BaseMapper<NewsAnnouncementTypeAuth> {
}
