/*
 * Describes a project with its id, name, status, estimate and consumed totals and begin and end
 * strings, and collects its members' consumption entries. Every scalar field is final and set once
 * by the constructor, while the member list is returned directly, so callers append
 * ProjectTeamConsumedInfoVo entries to it through the getter.
 */
package com.drarenor.athena.dtdapp.pojo.vo.zentaoplus;

import java.util.LinkedList;
import java.util.List;

/**
 * 项目中存在的成员信息
 */
public class ProjectWithTeamInfoVo {
    private final int id;
    private final String name;
    private final String status;
    private final double estimate;
    private final double consumed;
    private final String begin;
    private final String end;

    public ProjectWithTeamInfoVo(int id, String name, String status, double estimate, double consumed, String begin, String end) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.estimate = estimate;
        this.consumed = consumed;
        this.begin = begin;
        this.end = end;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public double getEstimate() {
        return estimate;
    }

    public double getConsumed() {
        return consumed;
    }

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }

    /**
     * Starts empty and keeps entries in the order they are added.
     */
    private final List<ProjectTeamConsumedInfoVo> consumedInfoVos = new LinkedList<>();

    public List<ProjectTeamConsumedInfoVo> getConsumedInfoVos() {
        return consumedInfoVos;
    }
}
