/*
 * A MongoDB document in the "iamAuthInfo" collection that stores, for one application, source
 * application code and environment, five separate lists of code-and-tenant pairs, one per record
 * kind, plus creation and edit audit fields. New records come from the static create factory,
 * which sets the three identifying strings and hands the record to UserHelpUtils for its audit
 * fields. The string constants hold the names of the five list fields.
 */
package com.drarenor.athena.athenadeployer.domain;

import com.drarenor.athena.athenadeployer.utils.UserHelpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "iamAuthInfo")
public class IamAuthInfoRecord {

    /**
     * Each constant's value equals the name of one list field below; for example, TBB_RECORD is
     * "tbbReport". That lets code name that field where a string key is needed.
     */
    public final static String DATA_ENTRY_RECORD = "dataEntry";
    public final static String TBB_RECORD = "tbbReport";
    public final static String ABI_RECORD = "abiReport";
    public final static String OTHER_REPORT_RECORD = "otherReport";
    public final static String START_PROJECT_RECORD = "startProject";


    /**
     * Spring Data maps this field to the document's _id; create never sets it.
     */
    @Id
    private String objectId;
    private String application;
    private String sourceApplicationCode;
    private String env;
    /**
     * The lists start empty rather than null, so a freshly built record returns empty lists. The
     * setters can still replace them with null.
     */
    private List<AuthInfo> tbbReport = new ArrayList<>();
    private List<AuthInfo> abiReport = new ArrayList<>();
    private List<AuthInfo> otherReport = new ArrayList<>();
    private List<AuthInfo> dataEntry = new ArrayList<>();
    private List<AuthInfo> startProject = new ArrayList<>();
    private Date createDate;
    private String createBy;
    private Date editDate;
    private String editBy;

    /**
     * Only application, sourceApplicationCode and env are set here, so all five lists stay empty
     * and objectId stays unset. The record is passed to UserHelpUtils.fillCreateInfo and then to
     * fillEditInfo before it is returned.
     */
    public static IamAuthInfoRecord create(String application, String sourceApplicationCode, String env){
        IamAuthInfoRecord iamAuthInfoRecord = new IamAuthInfoRecord();
        iamAuthInfoRecord.setApplication(application);
        iamAuthInfoRecord.setSourceApplicationCode(sourceApplicationCode);
        iamAuthInfoRecord.setEnv(env);
        UserHelpUtils.fillCreateInfo(iamAuthInfoRecord);
        UserHelpUtils.fillEditInfo(iamAuthInfoRecord);
        return iamAuthInfoRecord;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getSourceApplicationCode() {
        return sourceApplicationCode;
    }

    public void setSourceApplicationCode(String sourceApplicationCode) {
        this.sourceApplicationCode = sourceApplicationCode;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    /**
     * The getter returns the stored list itself, not a copy, so adding entries to the result
     * changes this record.
     */
    public List<AuthInfo> getTbbReport() {
        return tbbReport;
    }

    public void setTbbReport(List<AuthInfo> tbbReport) {
        this.tbbReport = tbbReport;
    }

    public List<AuthInfo> getAbiReport() {
        return abiReport;
    }

    public void setAbiReport(List<AuthInfo> abiReport) {
        this.abiReport = abiReport;
    }

    public List<AuthInfo> getOtherReport() {
        return otherReport;
    }

    public void setOtherReport(List<AuthInfo> otherReport) {
        this.otherReport = otherReport;
    }

    public List<AuthInfo> getDataEntry() {
        return dataEntry;
    }

    public void setDataEntry(List<AuthInfo> dataEntry) {
        this.dataEntry = dataEntry;
    }

    public List<AuthInfo> getStartProject() {
        return startProject;
    }

    public void setStartProject(List<AuthInfo> startProject) {
        this.startProject = startProject;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public Date getEditDate() {
        return editDate;
    }

    public void setEditDate(Date editDate) {
        this.editDate = editDate;
    }

    public String getEditBy() {
        return editBy;
    }

    public void setEditBy(String editBy) {
        this.editBy = editBy;
    }

    /**
     * One entry in any of the five lists, pairing a code with a tenant id; it has only the default
     * constructor, so both values come from setters.
     */
    public static class AuthInfo{
        private String code;
        private String tenantId;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getTenantId() {
            return tenantId;
        }

        public void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }
    }
}
