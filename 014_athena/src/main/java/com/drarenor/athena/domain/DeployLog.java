/*
 * Records a deployment, either a publish or a switch, of a release as a document in the MongoDB
 * collection deployLog, together with an embedded CompiledData and the deploy parameters. Because
 * Lombok setters are chained, each setter returns the object and an entry can be built in one
 * expression.
 */
package com.drarenor.athena.domain;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.dto.DeployParam;
import com.drarenor.athena.dto.UserInfoDto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "deployLog")
@Accessors(chain = true)
public class DeployLog {

    public static final String PUBLISH_LOG_TYPE = "publish";
    public static final String SWITCH_LOG_TYPE = "switch";


    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String WARN = "warn";

    public static final String START = "start";
    public static final String FINISH = "finish";
    public static final String WAITING = "waiting";
    public static final String EXECUTING = "executing";

    @Id
    private String id;
    private String version; //发行版版本号
    private String application; //应用标识
    private List<String> tenantIdList;
    private UserInfoDto user;
    private String deployTenant; //部署企业
    private String type; //部署类型 publish发布 switch切换
    private Boolean allowCustomPublish;
    /**
     * Embedded as a nested copy inside the log document, not a reference to the compiledData
     * collection, because the field carries no reference annotation.
     */
    private CompiledData compileData; //发行版数据
    private String deployNo; //部署编号

    private String result; //部署结果
    private String applicationName; //应用名称
    private JSONObject applicationNameLang; //应用名称多语言
    private Date date;
    private String envName;
    private DeployParam deployParam; //发行版部署参数
    /**
     * Starts at zero rather than null for a new entry, so arithmetic on it needs no null check.
     */
    private BigDecimal process = BigDecimal.valueOf(0L); //发布进度
    /**
     * Defaults to false, so an entry counts as not individual unless this is set.
     */
    private Boolean individual = false;

    private String createBy;
    private Date createDate;
    private String editBy;
    private Date editDate;

}
