/*
 * Lombok data class extending PageDefine with task settings: mostly string lists, plus version,
 * row size, type and finish fields. Since callSuper is false, equality and hashing ignore every
 * field inherited from PageDefine, so two tasks that differ only there compare equal.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.drarenor.athena.athena_deployer_service.domain.dsl.PageDefine;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class TaskPageDefine extends PageDefine {

    private String version;

    private List<String> prePerformer;

    private List<String> subjectMatterTargets;

    private List<String> subjectMatter;

    private List<String> subjectMatterProperties;

    private List<String> roleAttention;

    private List<String> dataKeyProperties;

    private List<String> subjectExpect;

    private List<String> subjectShortfall;

    private String queryTitle;

    /**
     * A boxed Integer, so it stays null until set rather than defaulting to zero.
     */
    private Integer rowSize;

    private String rowSizeType;

    private String type;

    private String startApproveActivityName;

    private List<String> startApproveActivity;

    private Boolean finished;

    private String finishedActionId;

    private String finishedTitle;

    private List<String> domain;

}
