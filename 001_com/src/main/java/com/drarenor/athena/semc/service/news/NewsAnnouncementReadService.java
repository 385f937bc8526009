/*
 * Service over NewsAnnouncementRead entities that records a read and counts reads.
 */
package com.drarenor.athena.semc.service.news;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.news.AnnouncementIdReq;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementRead;

import java.util.List;
import java.util.Map;

public interface NewsAnnouncementReadService extends IService<NewsAnnouncementRead> {

    Boolean insertNews(AnnouncementIdReq announcementId);

    /**
     * Returns a Long-to-Long map for the given announcement ids.
     */
    Map<Long,Long> queryReadCount(List<Long> announcementIdList);
}
