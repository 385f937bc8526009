/*
 * Pairs an app link with temporary app details for one portal entry; either field stays null
 * unless set.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.applink.AppLinkDTO;
import com.drarenor.athena.semc.vo.portal.QueryTempAppListVo;

import java.io.Serializable;

import lombok.Data;

@Data
public class UsePortalDetailDto implements Serializable {
    //应用链接信息
    private AppLinkDTO ssoApp;
    //临时应用信息
    private QueryTempAppListVo tempApp;
}
