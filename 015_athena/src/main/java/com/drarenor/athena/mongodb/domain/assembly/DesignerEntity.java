/*
 * Holds a designer as a Mongo document in the designer collection. It keeps the related asset
 * type, its API list, its integration settings and the publish and audit fields. Its nested types
 * come from DesignerDetailDTO. prepareSave stamps the audit fields and must run before each save.
 */
package com.drarenor.athena.mongodb.domain.assembly;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO;
import com.drarenor.athena.mongodb.domain.PublishAble;
import com.drarenor.athena.utils.user.UserHelper;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 设计器文档
 */
@Data
@Document(collection = "designer")
public class DesignerEntity implements PublishAble {
    @Id
    private String id;
    private String name;
    private String type;
    private String icon;
    private String status;
    private String owner;
    private String version;
    private String description;
    /**
     * The related asset type, API list and integration config reuse DesignerDetailDTO's nested
     * types as they are.
     */
    private DesignerDetailDTO.RelatedAssetTypeDTO relatedAssetType;
    private List<DesignerDetailDTO.ApiExecInfoDTO> apiList;
    private String integrationType;
    private DesignerDetailDTO.IntegrationConfigDTO integrationConfig;
    private Map<String, MultiLanguageDTO<String>> lang;
    private Date publishTime;
    private String publishBy;
    private LocalDateTime createTime;
    private LocalDateTime editTime;
    private String createBy;
    private String editBy;

    /**
     * 新建时填创建信息，每次保存填编辑信息
     */
    public void prepareSave() {
        // One now is shared by both stamps, so a new designer gets identical create and edit
        // times.
        LocalDateTime now = LocalDateTime.now();
        String user = UserHelper.getCurrentUserNameOrSystem();
        // A null id marks a new designer. Existing ones keep their loaded createTime and createBy.
        if (id == null) {
            createTime = now;
            createBy = user;
        }
        editTime = now;
        editBy = user;
    }
}
