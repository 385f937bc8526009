/*
 * Service over NewsAnnouncementTypeAuth entities that reads and saves the authorisation linking
 * news types to a tenant.
 */
package com.drarenor.athena.semc.service.news;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.news.SaveNewsTypeAuthReq;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementTypeAuth;
import com.drarenor.athena.semc.vo.news.NewsTypeAuthVO;

public interface NewsAnnouncementTypeAuthService extends IService<NewsAnnouncementTypeAuth> {

    /**
     * Looked up by tenant sid and returned as a NewsTypeAuthVO.
     */
    NewsTypeAuthVO queryAuthRelNewsType(String tenantSid);

    void saveNewsTypeAuth(SaveNewsTypeAuthReq saveNewsTypeAuthReq);

}
