/*
 * Carries a portal logo request: picture ids and URLs, website address, title and title jump flag,
 * each in a base, Tw and Us variant, plus id, tenant id and language. The AutoMapper annotation
 * ties it to conversion into the Logo entity.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.Logo;

import io.github.linpeilie.annotations.AutoMapper;

import lombok.Data;

import java.io.Serializable;

@Data
@AutoMapper(target = Logo.class)
public class LogoReq implements Serializable {

    /**
     * Copied unchanged to Logo by the mapper, null included.
     */
    private Long id;
    /** 主页小图 */
    private String loginPicId;
    /** 主页小图(繁体版) */
    private String loginPicIdTw;
    /** 主页小图(美版) */
    private String loginPicIdUs;
    /** 标题栏小图 */
    private String titlePicId;
    /** 标题栏小图(繁体版) */
    private String titlePicIdTw;
    /** 标题栏小图(美版) */
    private String titlePicIdUs;
    /** 主页小图路径 */
    private String loginPicUrl;
    /** 主页小图路径(繁体版) */
    private String loginPicUrlTw;
    /** 主页小图路径(美版) */
    private String loginPicUrlUs;
    /** 标题栏小图路径 */
    private String titlePicUrl;
    /** 标题栏小图路径(繁体版) */
    private String titlePicUrlTw;
    /** 标题栏小图路径(美版) */
    private String titlePicUrlUs;
    /** 租户id */
    private String tenantId;
    /** 官网地址 */
    private String webSiteAddr;
    /** 官网地址(繁体版) */
    private String webSiteAddrTw;
    /** 官网地址(美版) */
    private String webSiteAddrUs;
    /** 标题 */
    private String title;
    /** 标题 */
    private String titleTw;
    /** 标题 */
    private String titleUs;
    /** 标题是否跳转*/
    private Integer jumpStatus;
    /** 标题是否跳转 */
    private Integer jumpStatusTw;
    /** 标题是否跳转 */
    private Integer jumpStatusUs;
    /** 语言 */
    private Integer language;


}
