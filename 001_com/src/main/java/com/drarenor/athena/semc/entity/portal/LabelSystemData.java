/*
 * Maps one row of the t_label_system_data table through MyBatis-Plus and also carries data that
 * has no column: every field marked exist = false lives only in memory, so the class serves as
 * both a stored row and a request or response object. Bean Validation annotations set the rules a
 * caller must meet before the object is accepted, and @Valid extends those checks into each
 * element of countContentList. Six columns use FieldStrategy.IGNORED for updates, so an update
 * through this entity writes them even when their value is null. The equals, hashCode and toString
 * methods each read every field declared here through its getter, in the same fixed order. None of
 * them includes state inherited from BaseEntity.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.dto.portal.LabelSystemCountDataDTO;
import com.drarenor.athena.semc.dto.portal.LabelSystemLinkParamDTO;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

/**
 * @Description : 标签库数据信息
 */
@TableName( "t_label_system_data")
public class LabelSystemData extends BaseEntity<LabelSystemData> implements Serializable {
    /**
     * The key comes from the database's auto-increment rather than from this code. Because equals
     * and hashCode include it, setting it after the object has been put in a hash-based collection
     * leaves the object filed under its old hash.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**名称*/
    @TableField("name")
    @NotBlank(message = "the data source name cannot be empty")
    @Length(max = 500,min = 1, message = "长度500个字符以内")
    private String name;
    /**备注*/
    @TableField("remark")
    @Length(max = 100,min = 0, message = "within 100 characters in length")
    private String remark;
    /**数据分类*/
    @TableField("data_category")
    @NotNull(message = "the data source classification cannot be empty")
    private Integer dataCategory;
    /**源应用来源*/
    @TableField("data_type")
    @NotNull(message = "the source application source cannot be empty")
    private Integer dataType;
    /**源应用*/
    @TableField("app_code")
    @NotBlank(message = "the source application cannot be empty")
    private String appCode;
    /**数据模型*/
    @TableField(value = "data_model", updateStrategy = FieldStrategy.IGNORED)
    private Integer dataModel;
    /**工作区域*/
    @TableField(value = "work_code", updateStrategy = FieldStrategy.IGNORED)
    private String workCode;
    /**中台系统名*/
    @TableField(value = "middle_system_name", updateStrategy = FieldStrategy.IGNORED)
    @Length(max = 100,min = 0, message = "name should be within 100 characters in length")
    private String middleSystemName;
    /**中台系统UID*/
    @TableField(value = "middle_system_uid", updateStrategy = FieldStrategy.IGNORED)
    @Length(max = 100,min = 0, message = "uid should be within 100 characters in length")
    private String middleSystemUid;
    /**状态*/
    @TableField("valid_status")
    @NotNull(message = "状态不能为空")
    private Integer validStatus;
    /**REST的URL*/
    @TableField(value = "rest_url", updateStrategy = FieldStrategy.IGNORED)
    @Length(max = 500,min = 0, message = "restUrl should be within 500 characters in length")
    private String restUrl;
    /**回调的URL*/
    @TableField(value = "call_back_url", updateStrategy = FieldStrategy.IGNORED)
    @Length(max = 500,min = 0, message = "callBackUrl should be within 500 characters in length")
    private String callBackUrl;
    /** 是否job调度 */
    @TableField("is_job")
    private Integer isJob;
    /** job调度参数 */
    @TableField("job_link_param")
    private String jobLinkParam;
    /**租户Id*/
    @TableField("tenant_id")
    private String tenantId;
    /**创建人姓名*/
    @TableField("create_user_name")
    protected String createUserName;
    /**更新人姓名*/
    @TableField("modify_user_name")
    protected String modifyUserName;

    /** 源应用名称*/
    @TableField(exist = false)
    private String appName;
    /** 工作区域名称*/
    @TableField(exist = false)
    private String workName;
    /** 系统类型 */
    @TableField(exist = false)
    private String systemType;
    /** 应用token */
    @TableField(exist = false)
    private String appToken;
    /** 协议类型 */
    @TableField(exist = false)
    private Integer protocolType;
    /** 数据源 */
    @TableField(exist = false)
    private Integer dataSource;
    /** 应用Id */
    @TableField(exist = false)
    private String appId;
    /** 是否需要SSO认证登录 默认0*/
    @TableField(exist = false)
    private int isNeedSsoUrl = 0;
    /** 是否固定刷新 默认0 */
    @TableField(exist = false)
    private int isFixedRefresh = 0;
    /** 系统Id*/
    @TableField(exist = false)
    private Long systemId;
    /** 统计代码 */
    @TableField("count_code")
    private String countCode;
    /** 统计内容代码 */
    @TableField("count_content_code")
    private String countContentCode;
    /** 业务传入的统计内容*/
    @Valid
    @TableField(exist = false)
    List<LabelSystemCountDataDTO> countContentList;
    /**  待办数量  */
    @TableField(exist = false)
    private Integer toDoNum;
    /**
     * 类型
     */
    @TableField(exist = false)
    private Integer type;
    /**
     * 链接参数列表
     */
    @TableField(exist = false)
    private List<LabelSystemLinkParamDTO> linkParamList;

    /**
     * Returns the boxed key, so callers must handle null rather than unboxing it directly.
     */
    public Long getId() {
        return this.id;
    }

    /**
     * name is validated as not blank with 1 to 500 characters, but those checks run only when a
     * validator is invoked. The getter returns whatever was set, including null.
     */
    public String getName() {
        return this.name;
    }

    public String getRemark() {
        return this.remark;
    }

    public Integer getDataCategory() {
        return this.dataCategory;
    }

    /**
     * Like dataCategory, dataType must be non-null to pass validation, but any integer value is
     * accepted.
     */
    public Integer getDataType() {
        return this.dataType;
    }

    public String getAppCode() {
        return this.appCode;
    }

    /**
     * dataModel is written on every update even when null (FieldStrategy.IGNORED), so the value
     * returned here is exactly what an update through this entity will store.
     */
    public Integer getDataModel() {
        return this.dataModel;
    }

    /**
     * Follows the same update rule as dataModel: a null workCode returned here is written to
     * work_code on update.
     */
    public String getWorkCode() {
        return this.workCode;
    }

    public String getMiddleSystemName() {
        return this.middleSystemName;
    }

    public String getMiddleSystemUid() {
        return this.middleSystemUid;
    }

    public Integer getValidStatus() {
        return this.validStatus;
    }

    public String getRestUrl() {
        return this.restUrl;
    }

    public String getCallBackUrl() {
        return this.callBackUrl;
    }

    /**
     * isJob has no validation and no default, so it is null unless set.
     */
    public Integer getIsJob() {
        return this.isJob;
    }

    /**
     * jobLinkParam is a plain column with no length check or update strategy, so a null value here
     * is skipped on update rather than written.
     */
    public String getJobLinkParam() {
        return this.jobLinkParam;
    }

    /**
     * tenantId has no validation, so nothing in this class requires it to be present.
     */
    public String getTenantId() {
        return this.tenantId;
    }

    public String getCreateUserName() {
        return this.createUserName;
    }

    public String getModifyUserName() {
        return this.modifyUserName;
    }

    /**
     * appName and the other exist = false fields have no column in the table, so MyBatis-Plus
     * leaves them out of generated inserts and updates. They hold only what is set in memory or
     * mapped by a query.
     */
    public String getAppName() {
        return this.appName;
    }

    public String getWorkName() {
        return this.workName;
    }

    public String getSystemType() {
        return this.systemType;
    }

    /**
     * appToken has no column, but it is still compared in equals, hashed in hashCode and printed
     * by toString like every other field.
     */
    public String getAppToken() {
        return this.appToken;
    }

    public Integer getProtocolType() {
        return this.protocolType;
    }

    public Integer getDataSource() {
        return this.dataSource;
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * This is a primitive int with a default of 0, so unlike the boxed fields it never returns
     * null, and an object built without calling the setter reports 0.
     */
    public int getIsNeedSsoUrl() {
        return this.isNeedSsoUrl;
    }

    /**
     * Uses the same primitive default of 0 as isNeedSsoUrl and never returns null.
     */
    public int getIsFixedRefresh() {
        return this.isFixedRefresh;
    }

    public Long getSystemId() {
        return this.systemId;
    }

    public String getCountCode() {
        return this.countCode;
    }

    public String getCountContentCode() {
        return this.countContentCode;
    }

    /**
     * Returns the list reference itself, so changes the caller makes to it alter this object's
     * state and, with it, its equals and hashCode results.
     */
    public List<LabelSystemCountDataDTO> getCountContentList() {
        return this.countContentList;
    }

    public Integer getToDoNum() {
        return this.toDoNum;
    }

    public Integer getType() {
        return this.type;
    }

    /**
     * Also returns the stored list reference directly, which is null when never set.
     */
    public List<LabelSystemLinkParamDTO> getLinkParamList() {
        return this.linkParamList;
    }

    /**
     * Setting the id changes the results of both hashCode and equals.
     */
    public void setId(final Long id) {
        this.id = id;
    }

    /**
     * No trimming or checks happen here; a blank name is rejected only when Bean Validation runs.
     */
    public void setName(final String name) {
        this.name = name;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public void setDataCategory(final Integer dataCategory) {
        this.dataCategory = dataCategory;
    }

    public void setDataType(final Integer dataType) {
        this.dataType = dataType;
    }

    public void setAppCode(final String appCode) {
        this.appCode = appCode;
    }

    /**
     * Passing null here and then updating through this entity clears data_model, because the
     * IGNORED update strategy skips the usual null check.
     */
    public void setDataModel(final Integer dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * Works the same way as setDataModel: null clears work_code on the next update through this
     * entity.
     */
    public void setWorkCode(final String workCode) {
        this.workCode = workCode;
    }

    /**
     * Null clears middle_system_name on update; the 100-character cap is enforced only by
     * validation.
     */
    public void setMiddleSystemName(final String middleSystemName) {
        this.middleSystemName = middleSystemName;
    }

    /**
     * Follows the same IGNORED rule for middle_system_uid, with the same 100-character validation
     * limit.
     */
    public void setMiddleSystemUid(final String middleSystemUid) {
        this.middleSystemUid = middleSystemUid;
    }

    public void setValidStatus(final Integer validStatus) {
        this.validStatus = validStatus;
    }

    /**
     * restUrl is limited to 500 characters when validated, and null clears rest_url on update.
     */
    public void setRestUrl(final String restUrl) {
        this.restUrl = restUrl;
    }

    /**
     * Applies the same 500-character limit and the same null-clears-on-update rule to
     * call_back_url.
     */
    public void setCallBackUrl(final String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public void setIsJob(final Integer isJob) {
        this.isJob = isJob;
    }

    public void setJobLinkParam(final String jobLinkParam) {
        this.jobLinkParam = jobLinkParam;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public void setCreateUserName(final String createUserName) {
        this.createUserName = createUserName;
    }

    public void setModifyUserName(final String modifyUserName) {
        this.modifyUserName = modifyUserName;
    }

    /**
     * Stores the value only in memory; no column receives it.
     */
    public void setAppName(final String appName) {
        this.appName = appName;
    }

    public void setWorkName(final String workName) {
        this.workName = workName;
    }

    public void setSystemType(final String systemType) {
        this.systemType = systemType;
    }

    public void setAppToken(final String appToken) {
        this.appToken = appToken;
    }

    public void setProtocolType(final Integer protocolType) {
        this.protocolType = protocolType;
    }

    public void setDataSource(final Integer dataSource) {
        this.dataSource = dataSource;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    /**
     * Takes a primitive, so a caller holding a possibly null Integer must unbox it first and will
     * get a NullPointerException if it is null.
     */
    public void setIsNeedSsoUrl(final int isNeedSsoUrl) {
        this.isNeedSsoUrl = isNeedSsoUrl;
    }

    /**
     * Takes a primitive, with the same unboxing rule as setIsNeedSsoUrl.
     */
    public void setIsFixedRefresh(final int isFixedRefresh) {
        this.isFixedRefresh = isFixedRefresh;
    }

    public void setSystemId(final Long systemId) {
        this.systemId = systemId;
    }

    public void setCountCode(final String countCode) {
        this.countCode = countCode;
    }

    public void setCountContentCode(final String countContentCode) {
        this.countContentCode = countContentCode;
    }

    public void setCountContentList(final List<LabelSystemCountDataDTO> countContentList) {
        this.countContentList = countContentList;
    }

    public void setToDoNum(final Integer toDoNum) {
        this.toDoNum = toDoNum;
    }

    public void setType(final Integer type) {
        this.type = type;
    }

    /**
     * Stores the given list reference as is; no column holds it.
     */
    public void setLinkParamList(final List<LabelSystemLinkParamDTO> linkParamList) {
        this.linkParamList = linkParamList;
    }

    /**
     * Two objects are equal only when every field declared in this class matches, including the
     * in-memory ones with no column. So two loaded rows with the same id but different transient
     * values are not equal.
     */
    @Override
    public boolean equals(final Object o) {
        // The same reference short-circuits all the field comparisons.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false here.
        if (!(o instanceof LabelSystemData)) return false;
        final LabelSystemData other = (LabelSystemData) o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass overrides canEqual to narrow what it matches.
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Each boxed field uses this null-safe check: two nulls match, one null and one value do
        // not, and otherwise the value's own equals decides. For example, ids 5L and 5L match,
        // while 5L and null do not.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$remark = this.getRemark();
        final Object other$remark = other.getRemark();
        if (this$remark == null ? other$remark != null : !this$remark.equals(other$remark)) return false;
        final Object this$dataCategory = this.getDataCategory();
        final Object other$dataCategory = other.getDataCategory();
        if (this$dataCategory == null ? other$dataCategory != null : !this$dataCategory.equals(other$dataCategory))
            return false;
        final Object this$dataType = this.getDataType();
        final Object other$dataType = other.getDataType();
        if (this$dataType == null ? other$dataType != null : !this$dataType.equals(other$dataType)) return false;
        final Object this$appCode = this.getAppCode();
        final Object other$appCode = other.getAppCode();
        if (this$appCode == null ? other$appCode != null : !this$appCode.equals(other$appCode)) return false;
        final Object this$dataModel = this.getDataModel();
        final Object other$dataModel = other.getDataModel();
        if (this$dataModel == null ? other$dataModel != null : !this$dataModel.equals(other$dataModel)) return false;
        final Object this$workCode = this.getWorkCode();
        final Object other$workCode = other.getWorkCode();
        if (this$workCode == null ? other$workCode != null : !this$workCode.equals(other$workCode)) return false;
        final Object this$middleSystemName = this.getMiddleSystemName();
        final Object other$middleSystemName = other.getMiddleSystemName();
        if (this$middleSystemName == null ? other$middleSystemName != null : !this$middleSystemName.equals(other$middleSystemName))
            return false;
        final Object this$middleSystemUid = this.getMiddleSystemUid();
        final Object other$middleSystemUid = other.getMiddleSystemUid();
        if (this$middleSystemUid == null ? other$middleSystemUid != null : !this$middleSystemUid.equals(other$middleSystemUid))
            return false;
        final Object this$validStatus = this.getValidStatus();
        final Object other$validStatus = other.getValidStatus();
        if (this$validStatus == null ? other$validStatus != null : !this$validStatus.equals(other$validStatus))
            return false;
        final Object this$restUrl = this.getRestUrl();
        final Object other$restUrl = other.getRestUrl();
        if (this$restUrl == null ? other$restUrl != null : !this$restUrl.equals(other$restUrl)) return false;
        final Object this$callBackUrl = this.getCallBackUrl();
        final Object other$callBackUrl = other.getCallBackUrl();
        if (this$callBackUrl == null ? other$callBackUrl != null : !this$callBackUrl.equals(other$callBackUrl))
            return false;
        final Object this$isJob = this.getIsJob();
        final Object other$isJob = other.getIsJob();
        if (this$isJob == null ? other$isJob != null : !this$isJob.equals(other$isJob)) return false;
        final Object this$jobLinkParam = this.getJobLinkParam();
        final Object other$jobLinkParam = other.getJobLinkParam();
        if (this$jobLinkParam == null ? other$jobLinkParam != null : !this$jobLinkParam.equals(other$jobLinkParam))
            return false;
        final Object this$tenantId = this.getTenantId();
        final Object other$tenantId = other.getTenantId();
        if (this$tenantId == null ? other$tenantId != null : !this$tenantId.equals(other$tenantId)) return false;
        final Object this$createUserName = this.getCreateUserName();
        final Object other$createUserName = other.getCreateUserName();
        if (this$createUserName == null ? other$createUserName != null : !this$createUserName.equals(other$createUserName))
            return false;
        final Object this$modifyUserName = this.getModifyUserName();
        final Object other$modifyUserName = other.getModifyUserName();
        if (this$modifyUserName == null ? other$modifyUserName != null : !this$modifyUserName.equals(other$modifyUserName))
            return false;
        final Object this$appName = this.getAppName();
        final Object other$appName = other.getAppName();
        if (this$appName == null ? other$appName != null : !this$appName.equals(other$appName)) return false;
        final Object this$workName = this.getWorkName();
        final Object other$workName = other.getWorkName();
        if (this$workName == null ? other$workName != null : !this$workName.equals(other$workName)) return false;
        final Object this$systemType = this.getSystemType();
        final Object other$systemType = other.getSystemType();
        if (this$systemType == null ? other$systemType != null : !this$systemType.equals(other$systemType))
            return false;
        final Object this$appToken = this.getAppToken();
        final Object other$appToken = other.getAppToken();
        if (this$appToken == null ? other$appToken != null : !this$appToken.equals(other$appToken)) return false;
        final Object this$protocolType = this.getProtocolType();
        final Object other$protocolType = other.getProtocolType();
        if (this$protocolType == null ? other$protocolType != null : !this$protocolType.equals(other$protocolType))
            return false;
        final Object this$dataSource = this.getDataSource();
        final Object other$dataSource = other.getDataSource();
        if (this$dataSource == null ? other$dataSource != null : !this$dataSource.equals(other$dataSource))
            return false;
        final Object this$appId = this.getAppId();
        final Object other$appId = other.getAppId();
        if (this$appId == null ? other$appId != null : !this$appId.equals(other$appId)) return false;
        // The two primitive flags are compared with != because they cannot be null.
        if (this.getIsNeedSsoUrl() != other.getIsNeedSsoUrl()) return false;
        if (this.getIsFixedRefresh() != other.getIsFixedRefresh()) return false;
        final Object this$systemId = this.getSystemId();
        final Object other$systemId = other.getSystemId();
        if (this$systemId == null ? other$systemId != null : !this$systemId.equals(other$systemId)) return false;
        final Object this$countCode = this.getCountCode();
        final Object other$countCode = other.getCountCode();
        if (this$countCode == null ? other$countCode != null : !this$countCode.equals(other$countCode)) return false;
        final Object this$countContentCode = this.getCountContentCode();
        final Object other$countContentCode = other.getCountContentCode();
        if (this$countContentCode == null ? other$countContentCode != null : !this$countContentCode.equals(other$countContentCode))
            return false;
        final Object this$countContentList = this.getCountContentList();
        final Object other$countContentList = other.getCountContentList();
        // Lists compare through List.equals, which checks elements pairwise in order, so the same
        // entries in a different order make the objects unequal.
        if (this$countContentList == null ? other$countContentList != null : !this$countContentList.equals(other$countContentList))
            return false;
        final Object this$toDoNum = this.getToDoNum();
        final Object other$toDoNum = other.getToDoNum();
        if (this$toDoNum == null ? other$toDoNum != null : !this$toDoNum.equals(other$toDoNum)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$linkParamList = this.getLinkParamList();
        final Object other$linkParamList = other.getLinkParamList();
        if (this$linkParamList == null ? other$linkParamList != null : !this$linkParamList.equals(other$linkParamList))
            return false;
        // Reached only after every field comparison has passed.
        return true;
    }

    /**
     * Overrides the hook declared by the parent so that equals can check compatibility in both
     * directions.
     */
    @Override
    protected boolean canEqual(final Object other) {
        // Any subclass instance also passes here unless that subclass overrides canEqual itself.
        return other instanceof LabelSystemData;
    }

    /**
     * Combines the same fields in the same order as equals, so equal objects always get the same
     * hash.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running result by 59 before adding the next field's hash.
        final int PRIME = 59;
        // Starting from 1: with id null, result becomes 1 * 59 + 43 = 102, and if name is also
        // null it becomes 102 * 59 + 43 = 6061, and so on.
        int result = 1;
        final Object $id = this.getId();
        // A null field contributes the constant 43 instead of a hash, so at this position a null
        // and a value whose hash is 43 affect the result the same way.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $remark = this.getRemark();
        result = result * PRIME + ($remark == null ? 43 : $remark.hashCode());
        final Object $dataCategory = this.getDataCategory();
        result = result * PRIME + ($dataCategory == null ? 43 : $dataCategory.hashCode());
        final Object $dataType = this.getDataType();
        result = result * PRIME + ($dataType == null ? 43 : $dataType.hashCode());
        final Object $appCode = this.getAppCode();
        result = result * PRIME + ($appCode == null ? 43 : $appCode.hashCode());
        final Object $dataModel = this.getDataModel();
        result = result * PRIME + ($dataModel == null ? 43 : $dataModel.hashCode());
        final Object $workCode = this.getWorkCode();
        result = result * PRIME + ($workCode == null ? 43 : $workCode.hashCode());
        final Object $middleSystemName = this.getMiddleSystemName();
        result = result * PRIME + ($middleSystemName == null ? 43 : $middleSystemName.hashCode());
        final Object $middleSystemUid = this.getMiddleSystemUid();
        result = result * PRIME + ($middleSystemUid == null ? 43 : $middleSystemUid.hashCode());
        final Object $validStatus = this.getValidStatus();
        result = result * PRIME + ($validStatus == null ? 43 : $validStatus.hashCode());
        final Object $restUrl = this.getRestUrl();
        result = result * PRIME + ($restUrl == null ? 43 : $restUrl.hashCode());
        final Object $callBackUrl = this.getCallBackUrl();
        result = result * PRIME + ($callBackUrl == null ? 43 : $callBackUrl.hashCode());
        final Object $isJob = this.getIsJob();
        result = result * PRIME + ($isJob == null ? 43 : $isJob.hashCode());
        final Object $jobLinkParam = this.getJobLinkParam();
        result = result * PRIME + ($jobLinkParam == null ? 43 : $jobLinkParam.hashCode());
        final Object $tenantId = this.getTenantId();
        result = result * PRIME + ($tenantId == null ? 43 : $tenantId.hashCode());
        final Object $createUserName = this.getCreateUserName();
        result = result * PRIME + ($createUserName == null ? 43 : $createUserName.hashCode());
        final Object $modifyUserName = this.getModifyUserName();
        result = result * PRIME + ($modifyUserName == null ? 43 : $modifyUserName.hashCode());
        final Object $appName = this.getAppName();
        result = result * PRIME + ($appName == null ? 43 : $appName.hashCode());
        final Object $workName = this.getWorkName();
        result = result * PRIME + ($workName == null ? 43 : $workName.hashCode());
        final Object $systemType = this.getSystemType();
        result = result * PRIME + ($systemType == null ? 43 : $systemType.hashCode());
        final Object $appToken = this.getAppToken();
        result = result * PRIME + ($appToken == null ? 43 : $appToken.hashCode());
        final Object $protocolType = this.getProtocolType();
        result = result * PRIME + ($protocolType == null ? 43 : $protocolType.hashCode());
        final Object $dataSource = this.getDataSource();
        result = result * PRIME + ($dataSource == null ? 43 : $dataSource.hashCode());
        final Object $appId = this.getAppId();
        result = result * PRIME + ($appId == null ? 43 : $appId.hashCode());
        // The primitive flags add their raw value with no null substitution; at their default of 0
        // they add nothing beyond the multiplication.
        result = result * PRIME + this.getIsNeedSsoUrl();
        result = result * PRIME + this.getIsFixedRefresh();
        final Object $systemId = this.getSystemId();
        result = result * PRIME + ($systemId == null ? 43 : $systemId.hashCode());
        final Object $countCode = this.getCountCode();
        result = result * PRIME + ($countCode == null ? 43 : $countCode.hashCode());
        final Object $countContentCode = this.getCountContentCode();
        result = result * PRIME + ($countContentCode == null ? 43 : $countContentCode.hashCode());
        final Object $countContentList = this.getCountContentList();
        result = result * PRIME + ($countContentList == null ? 43 : $countContentList.hashCode());
        final Object $toDoNum = this.getToDoNum();
        result = result * PRIME + ($toDoNum == null ? 43 : $toDoNum.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $linkParamList = this.getLinkParamList();
        result = result * PRIME + ($linkParamList == null ? 43 : $linkParamList.hashCode());
        // int arithmetic wraps silently on overflow, which is expected with this many fields and
        // does not break the equals and hashCode contract.
        return result;
    }

    /**
     * Builds the text from every getter in declaration order. Nested lists appear through their
     * own toString, and null fields print as the word null.
     */
    @Override
    public String toString() {
        return "LabelSystemData(id=" + this.getId() + ", name=" + this.getName() + ", remark=" + this.getRemark() + ", dataCategory=" + this.getDataCategory() + ", dataType=" + this.getDataType() + ", appCode=" + this.getAppCode() + ", dataModel=" + this.getDataModel() + ", workCode=" + this.getWorkCode() + ", middleSystemName=" + this.getMiddleSystemName() + ", middleSystemUid=" + this.getMiddleSystemUid() + ", validStatus=" + this.getValidStatus() + ", restUrl=" + this.getRestUrl() + ", callBackUrl=" + this.getCallBackUrl() + ", isJob=" + this.getIsJob() + ", jobLinkParam=" + this.getJobLinkParam() + ", tenantId=" + this.getTenantId() + ", createUserName=" + this.getCreateUserName() + ", modifyUserName=" + this.getModifyUserName() + ", appName=" + this.getAppName() + ", workName=" + this.getWorkName() + ", systemType=" + this.getSystemType() + ", appToken=" + this.getAppToken() + ", protocolType=" + this.getProtocolType() + ", dataSource=" + this.getDataSource() + ", appId=" + this.getAppId() + ", isNeedSsoUrl=" + this.getIsNeedSsoUrl() + ", isFixedRefresh=" + this.getIsFixedRefresh() + ", systemId=" + this.getSystemId() + ", countCode=" + this.getCountCode() + ", countContentCode=" + this.getCountContentCode() + ", countContentList=" + this.getCountContentList() + ", toDoNum=" + this.getToDoNum() + ", type=" + this.getType() + ", linkParamList=" + this.getLinkParamList() + ")";
    }
}
