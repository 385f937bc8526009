/*
 * Chained-setter bean of title, description and operate strings, plus a language map of
 * Multilingual texts keyed by string. OpenWindowWork extends it, and the setters declared here
 * return this base type.
 */
package com.drarenor.athena.athenadeployer.domain.pageView.work.operation;

import com.drarenor.athena.athenadeployer.domain.pageView.Multilingual;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 任务操作（运行态）
 */
@Data
@Accessors(chain = true)
public class TaskOperationWork {
    private String title;
    private String description;
    private String operate;
    private Map<String, Multilingual> language;
}
