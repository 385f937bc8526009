/*
 * Maps the wrong_description table. Each row pairs a description text with a solution text, each
 * in Cht, Chs and En variants, under a numeric id.
 */
package com.drarenor.athena.apimgmt.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

@TableName("wrong_description")
public class WrongDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No IdType is given here, unlike VerityOperate's AUTO key, so the key strategy is the one
     * MyBatis-Plus is configured to use by default.
     */
    @TableId
    private Long id;

    @TableField("wrong_desc_cht")
    private String wrongDescCht;

    @TableField("wrong_desc_chs")
    private String wrongDescChs;

    @TableField("wrong_desc_en")
    private String wrongDescEn;

    @TableField("solution_cht")
    private String solutionCht;

    @TableField("solution_chs")
    private String solutionChs;

    @TableField("solution_en")
    private String solutionEn;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWrongDescCht() {
        return wrongDescCht;
    }

    public void setWrongDescCht(String wrongDescCht) {
        this.wrongDescCht = wrongDescCht;
    }

    public String getWrongDescChs() {
        return wrongDescChs;
    }

    /**
     * Writes wrongDescChs; callers must use this method name exactly as written, and the same
     * holds for setWrongDeacEn below.
     */
    public void setWrongDeacChs(String wrongDescChs) {
        this.wrongDescChs = wrongDescChs;
    }

    public String getWrongDescEn() {
        return wrongDescEn;
    }

    public void setWrongDeacEn(String wrongDescEn) {
        this.wrongDescEn = wrongDescEn;
    }

    public String getSolutionCht() {
        return solutionCht;
    }

    public void setSolutionCht(String solutionCht) {
        this.solutionCht = solutionCht;
    }

    public String getSolutionChs() {
        return solutionChs;
    }

    public void setSolutionChs(String solutionChs) {
        this.solutionChs = solutionChs;
    }

    public String getSolutionEn() {
        return solutionEn;
    }

    public void setSolutionEn(String solutionEn) {
        this.solutionEn = solutionEn;
    }
}
