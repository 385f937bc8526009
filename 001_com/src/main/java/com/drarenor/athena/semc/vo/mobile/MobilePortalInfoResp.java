/*
 * Carries a mobile portal's settings, status, content, tenant and audit fields, plus its nested
 * content entries. Lombok supplies accessors, a builder and both constructors. The AutoMapper
 * targets tie it to MobilePortalInfo and MobilePortalPreview, whose mappers copy values by
 * matching property names.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfo;
import com.drarenor.athena.semc.entity.mobile.MobilePortalPreview;

import io.github.linpeilie.annotations.AutoMapper;
import io.github.linpeilie.annotations.AutoMappers;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@AutoMappers({
        @AutoMapper(target = MobilePortalInfo.class),
        @AutoMapper(target = MobilePortalPreview.class)
})
@Data
public class MobilePortalInfoResp {
    private Long id;
    private Integer defaultFlag;
    private Integer portalType;
    private String title;
    private String bgColor;
    private String name;
    private String portalDesc;
    private Integer status;
    private String portalContent;
    private String portalImgId;
    private String tenantId;
    private String modifyUserId;
    // Times are held as strings and passed unchanged to the entity's setters.
    protected String createTime;//创建时间
    private String modifyTime;
    private String recentlyMsg;
    protected String createUserId;
    private String createUserName;
    private String modifyUserName;
    // Never copied by reference: the entity mapper converts each entry through the content mapper.
    private List<MobilePortalInfoContentResp> contentList;
}
