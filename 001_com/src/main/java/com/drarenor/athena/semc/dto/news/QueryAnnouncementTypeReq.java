/*
 * Query filter for announcement types: an optional type id, a Boolean that asks for counts of
 * announcements within permission scope, and two flags.
 */
package com.drarenor.athena.semc.dto.news;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class QueryAnnouncementTypeReq implements Serializable {

    private static final long serialVersionUID = 5488061255665957170L;

    /**
     * 公告分类
     */
    private Long newsTypeId;

    /**
     * 查询权限范围内的公告的数量信息
     * true-查询
     */
    private Boolean queryAuthNewsCount;

    /**
     * The no-args constructor keeps these defaults of false, but the all-args constructor stores
     * whatever it is passed, including null.
     */
    private Boolean onlyFirstFlag = false;

    private Boolean onlyAuthFlag = false;
}
