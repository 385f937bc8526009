/*
 * Service over NewsAnnouncementType entities that handles type lookup by parent, existence checks,
 * deletion, saving and news counts.
 */
package com.drarenor.athena.semc.service.news;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.news.SaveNewsTypeReqDTO;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementType;
import com.drarenor.athena.semc.event.NewsChangeEvent;

import java.util.List;

public interface NewsAnnouncementTypeService extends IService<NewsAnnouncementType> {
    /**
     * Returns the child types stored under the given parent id.
     */
    List<NewsAnnouncementType> queryNewsTypeListByParentId(Long parentId);

    boolean existByTypeId(Long delId);

    void delNewsType(NewsAnnouncementType newsAnnouncementType);

    Boolean saveNewsType(SaveNewsTypeReqDTO saveNewsTypeReqDTO);

    /**
     * Updates the news count from a NewsChangeEvent, not from a direct request.
     */
    void saveNewsCount(NewsChangeEvent newsChangeEvent);
}
