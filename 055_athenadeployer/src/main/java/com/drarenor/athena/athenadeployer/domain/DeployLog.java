/*
 * Holds one deployment-log record with chained setters, generated by Lombok's data and
 * chained-accessor annotations. The create factory builds a record from compile data, an operation
 * enum and the user bound to the current thread. Fields that create does not set, such as
 * tenantIdList, applicationName, envName and process, stay null until a caller sets them.
 */
package com.drarenor.athena.athenadeployer.domain;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.application.ApplicationConfig;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.enums.EnvOperateEnum;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;

/**
 * 部署日志
 */
@Data
@Accessors(chain = true)
public class DeployLog {
    public static final String PUBLISH_LOG_TYPE = "publish";
    public static final String SWITCH_LOG_TYPE = "switch";

    @Id
    private String id;
    private String version;
    private String application;
    private List<String> tenantIdList;
    private AthenaUser user;
    private String deployTenant;
    private String type;
    private Boolean allowCustomPublish;
    private JSONObject compileData;
    private String deployNo;
    private String result;
    private String applicationName;
    private JSONObject applicationNameLang;
    /**
     * When Jackson serializes this date, it uses a fixed Asia/Shanghai timezone and a
     * second-precision pattern, whatever the server's default zone is.
     */
    @JsonFormat(locale = "zh", timezone = "Asia/Shanghai", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date date;
    private String envName;
    private DeployParamV3 deployParam;
    private BigDecimal process;
    private ApplicationConfig applicationConfig;
    /**
     * The default of false comes from the field initializer, and create never changes it.
     */
    private Boolean individual = false;

    /**
     * The current user must already be set, because getUser is dereferenced for the tenant id.
     * compileData must be non-null, and if it has no allowCustomPublish key, fastjson's getBoolean
     * leaves that flag null.
     */
    public static DeployLog create(String application, JSONObject compileData, String deployNo,
                                   String result, DeployParamV3 deployParam, EnvOperateEnum operateEnum,
                                   ApplicationConfig applicationConfig) {
        DeployLog deployLog = new DeployLog();
        // version and type both come from operateEnum. The timestamp is taken at creation time,
        // not when the record is saved.
        deployLog.setApplication(application)
                .setVersion(operateEnum.getVersion())
                .setUser(AthenaUserLocal.getUser())
                .setType(operateEnum.getOperate())
                .setCompileData(compileData)
                .setDeployNo(deployNo)
                .setResult(result)
                .setAllowCustomPublish(compileData.getBoolean("allowCustomPublish"))
                .setDeployTenant(AthenaUserLocal.getUser().getTenantId())
                .setDate(new Date())
                .setDeployParam(deployParam)
                .setApplicationConfig(applicationConfig);
        return deployLog;
    }
}
