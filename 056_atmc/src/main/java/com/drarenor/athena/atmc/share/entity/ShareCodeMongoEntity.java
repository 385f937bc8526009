package com.drarenor.athena.atmc.share.entity;

import java.io.Serializable;
import java.util.Date;

import lombok.Builder;
import lombok.Data;

/**
 * 创建 会话 持久化 实体
 */
@Data
@Builder
public class ShareCodeMongoEntity implements Serializable {

    /**
     * 会话Id
     */
    private String shareCode;

    /**
     * 会话内容
     */
    private String shareContent;

    /**
     * 会话过期时间
     */
    private Date expireTime;
    /**
     * 会话创建时间
     */
    private Date createTime;
}
