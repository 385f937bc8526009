/*
 * Wraps the list of GroupFields entries, each with a schema, title and value.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;

import lombok.Data;

/**
 * 分组选项的分组字段
 */
@Data
public class GroupFieldDTO {
    private List<GroupFields> fields;
}
