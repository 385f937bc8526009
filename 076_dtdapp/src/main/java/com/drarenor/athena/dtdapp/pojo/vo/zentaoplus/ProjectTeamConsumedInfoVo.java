/*
 * Carries one team member's name, role, estimate and consumed values, all supplied at construction
 * and each replaceable through its own setter.
 */
package com.drarenor.athena.dtdapp.pojo.vo.zentaoplus;

/**
 * 项目中每个用户的预估工时及报工工时
 */
public class ProjectTeamConsumedInfoVo {

    private String userName;
    private String role;
    private double estimate;
    private double consumed;

    /**
     * Takes the two doubles in estimate-then-consumed order, so swapping them at a call site still
     * compiles but mixes up the two values.
     */
    public ProjectTeamConsumedInfoVo(String userName, String role, double estimate, double consumed) {
        this.userName = userName;
        this.role = role;
        this.estimate = estimate;
        this.consumed = consumed;
    }

    public String getUserName() {
        return userName;
    }

    public String getRole() {
        return role;
    }

    public double getEstimate() {
        return estimate;
    }

    public double getConsumed() {
        return consumed;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setEstimate(double estimate) {
        this.estimate = estimate;
    }

    public void setConsumed(double consumed) {
        this.consumed = consumed;
    }
}
