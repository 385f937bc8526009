package com.drarenor.athena.atmc.share.dao;

import java.util.concurrent.TimeUnit;

/**
 * Stores shared content under a generated code and reads it back by that code.
 */
public interface ShareCodeDao {

    /**
     * 新增分享码
     * @param shareContent
     * @return
     */
    String addShareCodeCache(String shareContent,long sharingCodeTtl,TimeUnit sharingCodeTtlTimeUnit);


    /**
     * 获取分享码所对应的内容
     * @param sharingCode
     * @return
     */
    String getShareCodeCache(String sharingCode);

}
