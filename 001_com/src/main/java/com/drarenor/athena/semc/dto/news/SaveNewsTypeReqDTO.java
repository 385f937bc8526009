/*
 * Serializable Lombok save request carrying id, name, level, sort value, parent id and
 * description, each nullable until set.
 */
package com.drarenor.athena.semc.dto.news;

import lombok.Data;

import java.io.Serializable;

@Data
public class SaveNewsTypeReqDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private Integer level;

    private Integer sort;

    private Long parentId;

    private String description;
}
