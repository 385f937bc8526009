/*
 * Maps each permission role to its resource type and policy template file name; both static
 * lookups scan the constants in order and differ only in what an unknown role returns.
 */
package com.drarenor.athena.auth.metadata.enums;

/**
 * 权限角色：角色标识、所属资源类型、授权策略模板（permission/template/ 下）
 */
public enum PermissionPolicyEnum {
    TENANT_SA("tenantSA", "tenant", "tenantSA.json"),
    APP_MGR("applicationMgr", "application", "applicationMgr.json"),
    DATA_STD_MGR("dataStandardMgr", "tenant", "dataStandardMgr.json"),
    PUBLISH_MGR("publishMgr", "tenant", "publishMgr.json"),
    RESULT_MGR("resultMgr", "tenant", "resultMgr.json"),
    INTEGRATION_MGR("integrationMgr", "tenant", "integrationMgr.json");

    private final String role;
    private final String resourceType;
    private final String template;

    PermissionPolicyEnum(String role, String resourceType, String template) {
        this.role = role;
        this.resourceType = resourceType;
        this.template = template;
    }

    public String getRole() {
        return role;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * 角色所属的资源类型；不是已知角色时原样返回
     */
    public static String getResourceTypeByRole(String role) {
        // Linear scan over the six constants; value.role is never null, so a null argument simply
        // finds no match. Example: "applicationMgr" gives "application", and "dataStandardMgr"
        // gives "tenant".
        for (PermissionPolicyEnum value : values()) {
            if (value.role.equals(role)) {
                return value.resourceType;
            }
        }
        // An unknown role falls back to the argument itself, so "tenant" returns "tenant" and null
        // returns null.
        return role;
    }

    public static String getTemplateByRole(String role) {
        for (PermissionPolicyEnum value : values()) {
            if (value.role.equals(role)) {
                return value.template;
            }
        }
        // An unknown role gives null here, unlike getResourceTypeByRole, so callers must check the
        // result before loading a template.
        return null;
    }
}
