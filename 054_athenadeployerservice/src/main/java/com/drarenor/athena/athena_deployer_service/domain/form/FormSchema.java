/*
 * Describes one database table as a tree of schemas, with table name, comment, fields and child
 * tables, for Java serialization and bean validation. The three NotEmpty fields are checked only
 * when a validator runs.
 */
package com.drarenor.athena.athena_deployer_service.domain.form;

import jakarta.validation.constraints.NotEmpty;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.springframework.validation.annotation.Validated;

/**
 * 表单schema，用于配置数据库的表。
 * 类中的字段以数据库表为单位。
 */
@Validated
@Getter
@Setter
@EqualsAndHashCode
@Accessors(chain = true)
public class FormSchema implements Serializable {
    /**
     * Fixed so instances serialized earlier still deserialize; changing it breaks that.
     */
    private static final long serialVersionUID = -175884155378466156L;

    /**
     * 用户真正的table_name
     */
    @NotEmpty
    private String userTableName;
    /**
     * 此表的套件名称
     */
    @NotEmpty
    private String tableComment;
    /**
     * 此表的字段
     */
    @NotEmpty
    private List<FormField> fields;
    /**
     * 子表
     */
    private List<FormSchema> children;

    /**
     * Recurses through children, so deep trees give long strings; the generated equals and
     * hashCode recurse through children too.
     */
    @Override
    public String toString() {
        return "FormSchemaDTO{" +
                "tableName='" + userTableName + '\'' +
                ", tableComment='" + tableComment + '\'' +
                ", fields=" + fields +
                ", children=" + children +
                '}';
    }

}
