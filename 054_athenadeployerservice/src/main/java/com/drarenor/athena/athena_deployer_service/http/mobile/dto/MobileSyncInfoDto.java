/*
 * Holds one mobile sync request: the operate and appCode strings, app flags, and four lists of
 * CodeInfo entries that each wrap a single tmActivityId string. The four lists start as empty
 * ArrayLists, so callers can add to them without a null check, although a setter can later replace
 * any of them with null. individualCase defaults to false, while individualAll, tenantIdList,
 * ucAppCode and appType start as null, so code that reads them must handle null.
 */
package com.drarenor.athena.athena_deployer_service.http.mobile.dto;

import java.util.ArrayList;
import java.util.List;

public class MobileSyncInfoDto {

    public static class CodeInfo {

        /**
         * Builds a CodeInfo whose tmActivityId is the given code; a null code gives an entry with
         * a null id.
         */
        public static CodeInfo create(String code) {
            CodeInfo codeInfo = new CodeInfo();
            codeInfo.tmActivityId = code;
            return codeInfo;
        }

        private String tmActivityId;

        public String getTmActivityId() {
            return tmActivityId;
        }

        public void setTmActivityId(String tmActivityId) {
            this.tmActivityId = tmActivityId;
        }
    }
    
    private String operate;
    
    private String appCode;
    
    private List<CodeInfo> taskList = new ArrayList<>();
    
    private List<CodeInfo> projectList = new ArrayList<>();
    
    private List<CodeInfo> startProjectList = new ArrayList<>();
    
    private List<CodeInfo> dataEntryList = new ArrayList<>();
    
    // 单例VEE注册使用
    private Boolean individualCase = false;
    
    private String ucAppCode;
    
    /**
     * appType is a boxed Integer and stays null until it is set, so unboxing it without a check
     * throws NullPointerException.
     */
    private Integer appType;

    private Boolean individualAll;//是否处理个案所有里的vee

    private List<String> tenantIdList;//结合individualAll为true时使用
    
    /**
     * Returns the field's own list rather than a copy, so anything added through this getter
     * changes the DTO's content; the other list getters behave the same way.
     */
    public List<CodeInfo> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<CodeInfo> taskList) {
        this.taskList = taskList;
    }

    public List<CodeInfo> getProjectList() {
        return projectList;
    }

    public void setProjectList(List<CodeInfo> projectList) {
        this.projectList = projectList;
    }

    public List<CodeInfo> getStartProjectList() {
        return startProjectList;
    }

    public void setStartProjectList(List<CodeInfo> startProjectList) {
        this.startProjectList = startProjectList;
    }

    public List<CodeInfo> getDataEntryList() {
        return dataEntryList;
    }

    public void setDataEntryList(List<CodeInfo> dataEntryList) {
        this.dataEntryList = dataEntryList;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

	/**
	 * Returns a boxed Boolean; after setIndividualCase(null) it returns null, and unboxing that in
	 * a condition throws NullPointerException.
	 */
	public Boolean getIndividualCase() {
		return individualCase;
	}

	public void setIndividualCase(Boolean individualCase) {
		this.individualCase = individualCase;
	}

	public String getUcAppCode() {
		return ucAppCode;
	}

	public void setUcAppCode(String ucAppCode) {
		this.ucAppCode = ucAppCode;
	}

	public Integer getAppType() {
		return appType;
	}

	public void setAppType(Integer appType) {
		this.appType = appType;
	}

    public Boolean getIndividualAll() {
        return individualAll;
    }

    public void setIndividualAll(Boolean individualAll) {
        this.individualAll = individualAll;
    }

    public List<String> getTenantIdList() {
        return tenantIdList;
    }

    public void setTenantIdList(List<String> tenantIdList) {
        this.tenantIdList = tenantIdList;
    }
}
