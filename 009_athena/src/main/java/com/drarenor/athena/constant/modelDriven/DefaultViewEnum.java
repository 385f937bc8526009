/*
 * Default list views, each with a sort order, name, view key, filter field and value, and a desc
 * pattern whose %s takes a label: String.format("全部%s", "Order") gives 全部Order.
 */
package com.drarenor.athena.constant.modelDriven;

import lombok.Setter;

/**
 * 默认视图名字常量
 */
public enum DefaultViewEnum {

    /**
     * ALL has no filter and MY filters on tenantId with no value; the rest filter manage_status
     * with ManageStatusEnum codes, so VALID and CHECKED both select Y, INEFFECTIVE and UNCHECK
     * select N, and INVALID and CANCELED select V.
     */
    ALL(2,"全部", "all","","","全部%s"),
    MY(3,"我的", "my","tenantId","","我的%s"),
    INEFFECTIVE(4,"未生效", "ineffective","manage_status","N","未生效%s"),
    VALID(5,"生效", "valid","manage_status","Y","生效%s"),
    INVALID(6,"失效", "invalid","manage_status","V","失效%s"),
    CHECKED(7,"已审核", "checked","manage_status","Y","已审核%s"),
    UNCHECK(8,"未审核", "uncheck","manage_status","N","未审核%s"),
    CANCELED(9,"已作废", "cancelled","manage_status","V","已作废%s");

    /**
     * Lombok setters make sort and desc changeable at run time; an enum constant is a single
     * shared instance, so a change is seen by every caller.
     */
    @Setter
    private int sort;
    private String name;
    private String view;
    private String queryField;
    private String queryValue;

    @Setter
    private String desc;

    private void setName(String name) {
        this.name = name;
    }

    private void setView(String view) {
        this.view = view;
    }

    public String getDesc() {
        return desc;
    }

    DefaultViewEnum(int sort, String name, String view, String queryField,String queryValue,String desc) {
        this.sort = sort;
        this.name = name;
        this.view = view;
        this.queryField = queryField;
        this.queryValue = queryValue;
        this.desc = desc;
    }

    public int getSort() {
        return sort;
    }

    public String getName() {
        return name;
    }

    public String getView() {
        return view;
    }

    public String getQueryField() {
        return queryField;
    }

    public String getQueryValue() {
        return queryValue;
    }
}
