package com.drarenor.athena.apimgmt.infra.prop;

import lombok.Data;

@Data
public class ApiMgmtProp {
    private Val devPlatform = new Val();
    private Boolean enabled;
    private boolean envType = false;
    private String  iamUrl;
    private String  iamToken;
    /**
     * Defaults to 1500 unless configured.
     */
    private Integer iamSocketTimeout = 1500;
    private String  integrationUserId;
    private String  integrationPwd;
    private String  translateCenterUrl;
    private String  eaiUrl;
    /**
     * Resolved from the working directory once, when the object is created.
     */
    private String  exportPath       = System.getProperty("user.dir") + "/apimgmt";
    private String  templatePath     = "template/";
    private String  schemaName;

    private String selfInvokeUrl;
    private Schedule schedule = new Schedule();

    /**
     * Falls back to the dev platform url when no self invoke url is set.
     */
    public String getSelfInvokeUrl() {
        // Only null falls back; an empty string set for the self invoke url is returned as is.
        if(selfInvokeUrl!=null) return selfInvokeUrl;
        return this.getDevPlatform().getUrl();
    }

    /**
     * The schema prefix of cross-schema SQL: "name." or empty when no schema is set.
     */
    public String obtainSchemaName() {
        return schemaName == null || schemaName.isBlank() ? "" : schemaName + ".";
    }

    @Data
    public static class Val {
        private String url;
    }

    @Data
    public static class Schedule{
        private String mdcFailSync;
    }
}
