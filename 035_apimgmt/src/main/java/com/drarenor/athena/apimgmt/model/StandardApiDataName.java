/*
 * A MyBatis-Plus entity for one data-name node of a standard API version, stored in
 * standard_api_data_name, with Gson @Expose marking the fields written to JSON. Nodes form a tree:
 * the parent, childrens and productApiDataNames links live only in memory (exist = false), while
 * parentId and apiVerId are the stored keys, and the setters keep them in step. setId and
 * setStandardApiVersion push values down to linked objects, so calling them after the tree is
 * built updates every child. flatten walks the whole subtree.
 */
package com.drarenor.athena.apimgmt.model;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.apimgmt.constants.ApimgmtConstant;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok generates accessors and equals/hashCode; the navigation fields are excluded, so equality
 * compares column values and does not follow the parent-child links.
 */
@Data
@ToString(onlyExplicitlyIncluded = true)
@TableName(value = "standard_api_data_name", resultMap = "BaseResultMap")
public class StandardApiDataName implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField(value = "api_ver_id")
    private Long apiVerId;

    @TableField(value ="api_ver")
    private String apiVer;

    @TableField(value = "column_type")
    @Expose
    private String columnType;

    @TableField(value = "data_type")
    private String dataType;

    @TableField(value = "msg_type")
    @Expose
    private Integer msgType;

    /**
     * Never written directly here; setIsRequired keeps it as the negation of isRequired.
     */
    @Deprecated
    @Expose
    private Boolean nullable;

    @TableField(value = "is_required")
    @Expose
    private Boolean isRequired;

    @TableField(value = "remark_en_us")
    @Expose
    private String remarkEnUs;

    @TableField(value = "remark_zh_cn")
    @Expose
    private String remarkZhCn;

    @TableField(value = "remark_zh_tw")
    @Expose
    private String remarkZhTw;

    @TableField(value = "description_en_us")
    @Expose
    private String descriptionEnUs;

    @TableField(value = "description_zh_cn")
    @Expose
    private String descriptionZhCn;

    @TableField(value = "description_zh_tw")
    @Expose
    private String descriptionZhTw;

    @Getter
    @Setter
    @TableField(value = "list_enum_zh_tw")
    @Expose
    private String listEnumZhTw;

    @Getter
    @Setter
    @TableField(value = "list_enum_zh_cn")
    @Expose
    private String listEnumZhCn;

    @Getter
    @Setter
    @TableField(value = "list_enum_en")
    @Expose
    private String listEnumEn;

    @TableField(value = "update_history")
    private String updateHistory;

    private String value;

    @TableField(value = "is_datakey")
    @Expose
    private Boolean isDatakey;

    @TableField(value = "is_array")
    @Expose
    private Boolean isArray;

    @TableField(value = "can_sort")
    @Expose
    private Boolean canSort;

    @TableField(value = "can_filter")
    @Expose
    private Boolean canFilter;

    @TableField(value = "is_businesskey")
    @Expose
    private Boolean isBusinesskey;

    @Getter
    @EqualsAndHashCode.Exclude
    @TableField(exist = false)
    private StandardApiVersion standardApiVersion;

    /**
     * Stored foreign key, copied from the parent's id by setParent.
     */
    @TableField(value = "parent")
    private Long parentId;

    @EqualsAndHashCode.Exclude
    @TableField(exist = false)
    private StandardApiDataName parent;

    /**
     * Exposed, so each node serializes with its children nested inside it.
     */
    @EqualsAndHashCode.Exclude
    @Expose
    @TableField(exist = false)
    private List<StandardApiDataName> childrens = new ArrayList<>();

    @EqualsAndHashCode.Exclude
    @TableField(exist = false)
    private List<ProductApiDataName> productApiDataNames = new ArrayList<>();

    /**
     * Stored in data_name but named dataName in JSON.
     */
    @Expose
    @TableField(value = "data_name")
    @SerializedName(value = "dataName")
    private String standardDataName;


    /**
     * A null argument is ignored and leaves both flags unchanged; false sets isRequired false and
     * nullable true.
     */
    public void setIsRequired(Boolean isRequired) {
        if (isRequired == null) {
            return;
        }
        this.nullable = !isRequired;
        this.isRequired = isRequired;
    }

    /**
     * matches needs the whole string to fit, so an empty name fails and a null name throws. For
     * "openapi", "userName" passes, but for any other type it fails unless it is listed exactly in
     * ALLOW_API_DATA_NAME.
     */
    public static boolean validateName(String apiType, String dataName) {
        if ("openapi".equals(apiType)) {
            return dataName.matches("[a-zA-Z0-9_$]+");
        } else {
            return dataName.matches("[a-z0-9_]+") || Arrays.asList(ApimgmtConstant.ALLOW_API_DATA_NAME).contains(dataName);
        }
    }

    /**
     * Re-links every child through setParent, which copies this id into the child's parentId, so
     * call it after children are attached, for example once a generated id is known.
     */
    public void setId(Long id) {
        this.id = id;
        if (productApiDataNames != null) {
            productApiDataNames.forEach((v) -> v.setApiDataName(this));
        }
        if (childrens != null) {
            childrens.forEach((v) -> v.setParent(this));
        }

    }

    /**
     * A null parent clears the reference but leaves parentId as it was; a parent with no id yet
     * gives a null parentId until its setId runs.
     */
    public void setParent(StandardApiDataName parent) {
        this.parent = parent;
        if (parent != null) {
            this.parentId = parent.getId();
        }
    }

    /**
     * There is no duplicate check: adding the same node twice lists it twice. The child takes this
     * node's current version, which also flows into its own children.
     */
    public StandardApiDataName addChildren(StandardApiDataName standardApiDataName) {
        getChildrens().add(standardApiDataName);
        standardApiDataName.setParent(this);
        standardApiDataName.setStandardApiVersion(standardApiVersion);
        return standardApiDataName;
    }

    public ProductApiDataName addProductApiDataName(ProductApiDataName productApiDataName) {
        getProductApiDataNames().add(productApiDataName);
        productApiDataName.setApiDataName(this);
        return productApiDataName;
    }

    /**
     * A null version clears the reference but keeps apiVerId and leaves the children untouched.
     */
    public void setStandardApiVersion(StandardApiVersion standardApiVersion) {
        this.standardApiVersion = standardApiVersion;
        if (standardApiVersion != null) {
            apiVerId = standardApiVersion.getId();
            CollUtil.emptyIfNull(childrens).forEach((v) -> v.setStandardApiVersion(standardApiVersion));
        }

    }

    /**
     * Pre-order: this node, then each child's subtree in list order; root with children A (holding
     * a1) and B yields root, A, a1, B.
     */
    public Stream<StandardApiDataName> flatten() {
        return Stream.concat(Stream.of(this),
                CollUtil.emptyIfNull(getChildrens()).stream().flatMap(StandardApiDataName::flatten));
    }

    /**
     * Returns the live list, so changes to it change this node's children.
     */
    public List<StandardApiDataName> obtainChildren(){
        return this.childrens;
    }
}
