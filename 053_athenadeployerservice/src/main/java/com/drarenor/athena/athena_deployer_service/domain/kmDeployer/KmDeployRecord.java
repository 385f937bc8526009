/*
 * Mongo document in the kmDeployRecord collection that tracks one KM deploy or switch request. The
 * two create factories copy the identity and caller fields from the request DTO, start the record
 * in the waiting status and set its type to publish or switch. They stamp both dates with the
 * current time and both authors as SYSTEM. The string status field and the integer eventStatus
 * field are separate; eventId, eventStatus and eventLog are not set by either factory and stay
 * null until their setters are called.
 */
package com.drarenor.athena.athena_deployer_service.domain.kmDeployer;

import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.EventLog;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SwitchAppReqDto;

import java.util.Date;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "kmDeployRecord")
public class KmDeployRecord {

    /**
     * String values for the status field; a record made by either factory starts at
     * WAITING_STATUS.
     */
    public static final String SUCCESS_STATUS = "success";
    public static final String WARN_STATUS = "warn";

    public static final String FAIL_STATUS = "fail";

    public static final String EXECUTING_STATUS = "executing";

    public static final String WAITING_STATUS = "waiting";

    /**
     * Values for the type field, chosen by which create overload is called: DEPLOY_TYPE for a
     * DeployAppReqDto, SWITCH_TYPE for a SwitchAppReqDto.
     */
    public static final String DEPLOY_TYPE = "publish";
    public static final String SWITCH_TYPE = "switch";

    /**
     * Integer codes for eventStatus, kept apart from the string status; the numbering jumps from 5
     * to 7, so code that checks ranges cannot assume consecutive values.
     */
    public static final Integer EXECUTING_DEPLOY_EVENT_STATUS = 1;
    public static final Integer FINISH_DEPLOY_EVENT_STATUS = 2;
    public static final Integer ERROR_DEPLOY_EVENT_STATUS = 3;
    public static final Integer REVOKE_DEPLOY_EVENT_STATUS = 4;
    public static final Integer TIMEOUT_DEPLOY_EVENT_STATUS = 5;
    public static final Integer WARN_DEPLOY_EVENT_STATUS = 7;

    /**
     * Document id mapped by Spring Data; neither factory sets it.
     */
    @Id
    private String id;

    private String deployTenantId;

    private String kmDeployId;//发布id

    private String deployerToken;//发布人token

    private String deployerDomain;//发布人域名

    private String deployerLogId;//发布人日志id

    private String application;//应用id

    private String eventId;//事件ID

    /**
     * Holds one of the *_DEPLOY_EVENT_STATUS codes, or null on a fresh record.
     */
    private Integer eventStatus;

    /**
     * Null on a new record, not an empty list, so code that appends entries has to create the list
     * first.
     */
    private List<EventLog> eventLog;

    private String status;// 记录状态标识

    private String type;// 记录类型标识


    //发布记录
    public static KmDeployRecord create(DeployAppReqDto deployAppReqDto){
        // Copies deploy id, token, domain, tenant, log id and application straight from the DTO
        // with no null checks; a null DTO throws NullPointerException at the first getter.
        KmDeployRecord kmDeployRecord = new KmDeployRecord();
        kmDeployRecord.setKmDeployId(deployAppReqDto.getDeployId());
        kmDeployRecord.setDeployerToken(deployAppReqDto.getDeployerToken());
        kmDeployRecord.setDeployerDomain(deployAppReqDto.getDeployerDomain());
        // Every new deploy record starts as waiting with type publish.
        kmDeployRecord.setStatus(WAITING_STATUS);
        kmDeployRecord.setType(DEPLOY_TYPE);
        kmDeployRecord.setDeployTenantId(deployAppReqDto.getDeployTenantId());
        kmDeployRecord.setDeployerLogId(deployAppReqDto.getDeployerLogId());
        kmDeployRecord.setApplication(deployAppReqDto.getApplication());
        // Each date comes from its own new Date() call, so createDate and editDate can differ by a
        // millisecond.
        kmDeployRecord.setCreateDate(new Date());
        kmDeployRecord.setEditDate(new Date());
        // Both author fields are the fixed string SYSTEM, not the deployer named in the request.
        kmDeployRecord.setCreateBy("SYSTEM");
        kmDeployRecord.setEditBy("SYSTEM");
        return kmDeployRecord;
    }

    //切换记录
    public static KmDeployRecord create(SwitchAppReqDto switchAppReqDto){
        // Same field copy as the deploy factory; the only difference is that type is set to
        // SWITCH_TYPE.
        KmDeployRecord kmDeployRecord = new KmDeployRecord();
        kmDeployRecord.setKmDeployId(switchAppReqDto.getDeployId());
        kmDeployRecord.setDeployerToken(switchAppReqDto.getDeployerToken());
        kmDeployRecord.setDeployerDomain(switchAppReqDto.getDeployerDomain());
        kmDeployRecord.setStatus(WAITING_STATUS);
        kmDeployRecord.setType(SWITCH_TYPE);
        kmDeployRecord.setDeployTenantId(switchAppReqDto.getDeployTenantId());
        kmDeployRecord.setDeployerLogId(switchAppReqDto.getDeployerLogId());
        kmDeployRecord.setApplication(switchAppReqDto.getApplication());
        kmDeployRecord.setCreateDate(new Date());
        kmDeployRecord.setEditDate(new Date());
        kmDeployRecord.setCreateBy("SYSTEM");
        kmDeployRecord.setEditBy("SYSTEM");
        return kmDeployRecord;
    }

    public String getDeployerLogId() {
        return deployerLogId;
    }

    public void setDeployerLogId(String deployerLogId) {
        this.deployerLogId = deployerLogId;
    }

    /**
     * Audit fields filled in by both factories; editDate and editBy change only when their setters
     * are called.
     */
    private Date createDate;
    private Date editDate;
    private String createBy;
    private String editBy;


    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getEditDate() {
        return editDate;
    }

    public void setEditDate(Date editDate) {
        this.editDate = editDate;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getEditBy() {
        return editBy;
    }

    public void setEditBy(String editBy) {
        this.editBy = editBy;
    }

    public String getDeployTenantId() {
        return deployTenantId;
    }

    public void setDeployTenantId(String deployTenantId) {
        this.deployTenantId = deployTenantId;
    }

    public Integer getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(Integer eventStatus) {
        this.eventStatus = eventStatus;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this record.
     */
    public List<EventLog> getEventLog() {
        return eventLog;
    }

    public void setEventLog(List<EventLog> eventLog) {
        this.eventLog = eventLog;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKmDeployId() {
        return kmDeployId;
    }

    public void setKmDeployId(String kmDeployId) {
        this.kmDeployId = kmDeployId;
    }

    public String getDeployerToken() {
        return deployerToken;
    }

    public void setDeployerToken(String deployerToken) {
        this.deployerToken = deployerToken;
    }

    public String getDeployerDomain() {
        return deployerDomain;
    }

    public void setDeployerDomain(String deployerDomain) {
        this.deployerDomain = deployerDomain;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
