/*
 * Describes one ERP data entity as a tree node: a key, names per locale, its fields, and child
 * entities in detail. A document head with nested line tables therefore becomes a tree of these
 * objects. sub_detail is a second child list that is deprecated, and primaryEntity marks the main
 * entity.
 */
package com.drarenor.athena.domain.erp;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ErpEntity {

    /**
     * Snake_case field names give accessors such as getEntity_key, and serializers that work from
     * getter names use these names as they stand.
     */
    @ApiModelProperty(value = "实体关键字", example = "bill_head")
    private String entity_key;

    /**
     * Maps locale codes such as zh_CN to display names.
     */
    @ApiModelProperty(value = "实体名称", example = "{\"zh_CN\":\"基本信息\"}")
    private Map<String,String> entity_name;

    @ApiModelProperty("字段列表")
    private List<ErpField> fields;

    /**
     * Each child is an ErpEntity itself, so code that walks the tree must recurse and must handle
     * a null list.
     */
    @ApiModelProperty("下一层实体")
    private List<ErpEntity> detail;

    @ApiModelProperty("下一层实体")
    @Deprecated
    private List<ErpEntity> sub_detail;

    /**
     * Boolean wrapper, so it may be null as well as true or false; the getter is getPrimaryEntity,
     * not isPrimaryEntity.
     */
    @ApiModelProperty("是否为主实体")
    private Boolean primaryEntity;

    public String getEntity_key() {
        return entity_key;
    }

    public void setEntity_key(String entity_key) {
        this.entity_key = entity_key;
    }

    public Map<String, String> getEntity_name() {
        return entity_name;
    }

    public void setEntity_name(Map<String, String> entity_name) {
        this.entity_name = entity_name;
    }

    public List<ErpField> getFields() {
        return fields;
    }

    public void setFields(List<ErpField> fields) {
        this.fields = fields;
    }

    public List<ErpEntity> getDetail() {
        return detail;
    }

    public void setDetail(List<ErpEntity> detail) {
        this.detail = detail;
    }

    @Deprecated
    public List<ErpEntity> getSub_detail() {
        return sub_detail;
    }

    @Deprecated
    public void setSub_detail(List<ErpEntity> sub_detail) {
        this.sub_detail = sub_detail;
    }

    public Boolean getPrimaryEntity() {
        return primaryEntity;
    }

    public void setPrimaryEntity(Boolean primaryEntity) {
        this.primaryEntity = primaryEntity;
    }
}
