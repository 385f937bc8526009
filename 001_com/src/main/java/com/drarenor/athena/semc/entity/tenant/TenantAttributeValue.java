/*
 * Stores one value of a tenant's extended attribute in table t_tenant_attribute_value, keyed by
 * tenant id and attribute id. It has one column per value type: integer, short text, long text,
 * datetime, decimal and boolean. Lombok adds a builder and both no-arg and all-args constructors
 * alongside the accessors.
 */
package com.drarenor.athena.semc.entity.tenant;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.apache.ibatis.type.DateTypeHandler;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 租户拓展字段值
 * </p>
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@TableName(value = "t_tenant_attribute_value")
public class TenantAttributeValue extends BaseEntity<TenantAttributeValue> implements Serializable {

    /**
     * Fixed so that serialized instances stay compatible when the class changes.
     */
    private static final long serialVersionUID = -19210737024456754L;

    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField("tenant_id")
    protected String tenantId;

    @TableField("attribute_id")
    protected Long attributeId;

    @TableField("int_value")
    private Integer intValue;

    @TableField("varchar_value")
    private String varcharValue;

    @TableField("text_value")
    private String textValue;

    /**
     * DateTypeHandler reads and writes this as a timestamp, so the time of day is kept along with
     * the date.
     */
    @TableField(value = "datetime_value", typeHandler = DateTypeHandler.class)
    private Date datetimeValue;

    @TableField("decimal_value")
    private Double decimalValue;

    @TableField("boolean_value")
    private Boolean booleanValue;

}
