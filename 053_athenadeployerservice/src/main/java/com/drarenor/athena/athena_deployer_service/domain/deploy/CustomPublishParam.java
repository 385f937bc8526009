/*
 * Gathers every input of a custom publish into one mutable object: entities to publish, compile
 * data and its directory, target application, tenants, environment, versions, current user, token
 * and extra properties. Mode and type labels are kept as string constants beside the fields.
 * Lombok generates the accessors, and chained setters return the same instance, so a caller can
 * fill it in one expression.
 */
package com.drarenor.athena.athena_deployer_service.domain.deploy;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CustomPublishParam {
    /**
     * Mode labels as plain strings; publishMode has no default and stays null until set, and
     * nothing here limits it to these values.
     */
    public static final String OLD_PUBLISH_MODE = "old";
    public static final String NEW_PUBLISH_MODE = "new";

    private List<PublishEntity> publishEntityList;
    private JSONObject compileData;
    private String application;
    private Boolean commonApp;
    private List<TenantUser> tenantUsers;
    private String env;
    private String deployVersion;
    private File compileDataDirector;
    private String compileVersion;
    private AthenaUser currentUser;
    private String appToken;
    private JSONObject extProperties;
    private String branch;
    private String publishMode;
    public static final String APP_TYPE = "app";
    public static final String TENANT_APP_TYPE = "tenantApp";

    /**
     * Starts as APP_TYPE rather than null, so an object whose type was never set still carries the
     * app label.
     */
    private String kmDeployAppType = APP_TYPE;

    /**
     * Starts as an empty list so reads before any set get no null; the Lombok setter stores the
     * given list itself rather than a copy.
     */
    private List<String> tenantIds = new ArrayList<>();

    private String sourceId;
    private String kmDeployId;

    private String sourceApplicationCode;

    private Boolean individualAll;

    private String eocId;

    /**
     * More type labels; no field here defaults to either of them.
     */
    public static final String TENANT_CUSTOM_TYPE = "tenantCustom";

    public static final String EOC_CUSTOM_TYPE = "eocCustom";

}
