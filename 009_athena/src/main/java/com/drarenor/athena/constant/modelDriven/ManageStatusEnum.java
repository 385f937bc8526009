package com.drarenor.athena.constant.modelDriven;

public enum ManageStatusEnum {
    /**
     * 未审核
     */
    NOT_REVIEWED("N","未审核"),
    /**
     *审核中
     */
    UNDER_REVIEW("I", "审核中"),
    /**
     * 已审核
     */
    REVIEWED("Y","已审核"),
    /**
     * 已作废
     */
    ABOLISHED("V","已作废"),
    /**
     * 未生效
     */
    INEFFECTIVE("N","未生效"),
    /**
     * 生效
     */
    VALID("Y", "生效"),
    /**
     * 失效
     */
    INVALID("V","失效");

    private String statue;
    private String name;

    ManageStatusEnum(String statue, String name) {
        this.statue = statue;
        this.name = name;
    }

    public String getStatue() {
        return statue;
    }

    public String getName() {
        return name;
    }
}
