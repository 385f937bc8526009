/*
 * Defines two window categories, EDIT and QUERY, as enum constants.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public enum OpenWindowCategoryEnum {
    EDIT,QUERY
}
