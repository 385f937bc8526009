/*
 * Holds a solution plan as a Mongo document in the applicationConfig collection. prepareSave
 * stamps the audit fields before a save. mergeToEntityMap builds a raw document map that combines
 * the bean fields, the extra fields in mergeJson, and the id stored as an ObjectId when possible.
 * mergeJson is @Transient, so the ordinary entity mapping never stores it. It reaches the database
 * only through the map.
 */
package com.drarenor.athena.mongodb.domain.application;

import cn.hutool.core.bean.BeanUtil;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerBaseInfoDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanDetailDTO;
import com.drarenor.athena.dto.common.UrlDTO;
import com.drarenor.athena.mongodb.domain.PublishAble;
import com.drarenor.athena.utils.user.UserHelper;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.FieldName;

/**
 * 应用配置文档；解决方案以此存放，type 为方案编码
 */
@Data
@Document(collection = "applicationConfig")
public class ApplicationConfig implements PublishAble {
    @Id
    private String id;
    private String name;
    private String type;
    private String icon;
    private String status;
    private Integer category;
    private String version;
    private String img;
    private String detailUrl;
    private String description;
    private String assemblyType;
    private String owner;
    private Integer appType;
    private List<DesignerBaseInfoDTO> designerList;
    private Integer frontBizSetupPageIdx;
    private Map<String, Object> canvas;
    private String layoutMode;
    private UrlDTO ssoConfig;
    private List<SolutionPlanDetailDTO.AppCallBackDTO> appCreateCallback;
    private List<SolutionPlanDetailDTO.AppCallBackDTO> appUpdateCallback;
    private List<SolutionPlanDetailDTO.AppCallBackDTO> compile;
    private List<SolutionPlanDetailDTO.AppCallBackDTO> publish;
    private Boolean isStdPublish;
    private Map<String, MultiLanguageDTO<String>> lang;
    private Date publishTime;
    private String publishBy;
    private LocalDateTime createTime;
    private LocalDateTime editTime;
    private String createBy;
    private String editBy;
    /**
     * 标准发布时并入文档的额外字段
     */
    @Transient
    private Map<String, Object> mergeJson;

    /**
     * 新建时填创建信息，每次保存填编辑信息
     */
    public void prepareSave() {
        // Both timestamps share one now, so a new document has createTime equal to editTime.
        LocalDateTime now = LocalDateTime.now();
        String user = UserHelper.getCurrentUserNameOrSystem();
        // A null id marks a new document. For an existing one, createTime and createBy are left as
        // they were loaded.
        if (id == null) {
            createTime = now;
            createBy = user;
        }
        editTime = now;
        editBy = user;
    }

    /**
     * 文档字段并上 mergeJson，主键放在 _id
     */
    public Map<String, Object> mergeToEntityMap() {
        // Hutool's beanToMap with ignoreNullValue true leaves null fields out. Property names are
        // kept as-is, not converted to underscore case.
        Map<String, Object> map = BeanUtil.beanToMap(this, false, true);
        // id is removed because it is written under the Mongo id key below. mergeJson is removed
        // so that it is not stored nested in the document.
        map.remove("id");
        map.remove("mergeJson");
        if (mergeJson != null) {
            // mergeJson overwrites any bean field with the same key.
            map.putAll(mergeJson);
        }
        // The id is put last, so it wins over any id key in mergeJson.
        if (id != null) {
            // A 24-character hex id becomes an ObjectId so that it matches ObjectId-typed _id
            // values. Any other id is stored as a plain string.
            map.put(FieldName.ID.name(), ObjectId.isValid(id) ? new ObjectId(id) : id);
        }
        return map;
    }
}
