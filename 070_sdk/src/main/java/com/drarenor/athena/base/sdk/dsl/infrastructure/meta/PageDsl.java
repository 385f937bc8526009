/*
 * Serializable page DSL: code plus status, which the tests query by, the UI element tree, create
 * and update times, and the id of the user who last updated it.
 */
package com.drarenor.athena.base.sdk.dsl.infrastructure.meta;

import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * pageUIElement 集合中的页面DSL
 */
@Data
public class PageDsl implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String status;

    private PageUIElement elements;

    private LocalDateTime createDate;

    private LocalDateTime updateDate;

    private String updateUserId;
}
