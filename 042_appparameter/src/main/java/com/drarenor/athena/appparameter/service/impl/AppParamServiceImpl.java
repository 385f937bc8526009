/*
 * Implements the two EAI operations for application parameters: reading all parameters of a tenant
 * and EOC id, and saving a submitted list. Both take the parameter object from the request's
 * standard data and look up the DAO bean by name on every call. A DAO failure becomes a failure
 * result carrying the exception message instead of being thrown. Reads are reshaped into a map
 * with param_list plus the update user and time of the first row. Writes are expanded into one
 * entity per list entry, all sharing the same user and timestamp.
 */
package com.drarenor.athena.appparameter.service.impl;

import com.drarenor.app.eai.pojo.EAIBaseParameter;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.appparameter.dao.IAppParamDao;
import com.drarenor.athena.appparameter.entity.AppParamEntity;
import com.drarenor.athena.appparameter.exceptions.AppParameterException;
import com.drarenor.athena.appparameter.params.AppParamMergeParam;
import com.drarenor.athena.appparameter.params.AppParamQueryParam;
import com.drarenor.athena.appparameter.service.IAppParamService;
import com.drarenor.athena.appparameter.utils.EaiResultUtil;

import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class AppParamServiceImpl implements IAppParamService {

    private static final Log LOG = LogFactory.getLog(AppParamServiceImpl.class);

    @Override
    public DWEAIResult getAppParams(Map<String, Object> header, EAIBaseParameter<AppParamQueryParam> body) throws Exception {
        // Stays null unless the query fails; the null check below is what selects the success
        // path.
        DWEAIResult result = null;
        List<AppParamEntity> appParamList = null;

        // 1、获取EAI参数
        AppParamQueryParam param = body.getStdData().getParameter();

        // 2、查询所有应用参数
        try {
            // Kept inside the try, so a missing DAO bean also ends as a failure result rather than
            // an exception.
            appParamList = this.getAppParamDao().queryAppParams(param.getTenantId(), param.getEocId());
        } catch (Exception e) {
            result = EaiResultUtil.getFailureResult(e.getMessage());
            LOG.error(e.getMessage(), e);
        }

        // 3、组装所有参数
        if (Objects.isNull(result)) {
            // 4、组装eai-data
            result = EaiResultUtil.getSuccessResult(this.convertToResult(appParamList));
        }

        return result;
    }

    @Override
    public DWEAIResult mergeAppParams(Map<String, Object> header, EAIBaseParameter<AppParamMergeParam> body) throws Exception {
        DWEAIResult result = EaiResultUtil.getSuccessResult(Collections.emptyMap());

        // 1、获取EAI参数
        AppParamMergeParam param = body.getStdData().getParameter();

        // 2、转换为entity列表
        List<AppParamEntity> appParamList = this.convertToEntity(param);

        // 3、合并应用参数
        try {
            // Conversion runs before this try, so a badly formatted update_time throws out of the
            // method instead of giving a failure result.
            this.getAppParamDao().saveAppParams(appParamList);
        } catch (Exception e) {
            result = EaiResultUtil.getFailureResult(e.getMessage());
            LOG.error(e.getMessage(), e);
        }

        return result;
    }

    private Map<String, Object> convertToResult(List<AppParamEntity> dataList) {
        List<Map<String, Object>> dataItems = this.entityToMap(dataList);
        // The update user and time come from the first row only; with no rows a freshly
        // constructed entity is used, and the null check below keeps a missing time as null.
        AppParamEntity appParamItem = dataList.isEmpty() ? new AppParamEntity() : dataList.get(0);

        Map<String, Object> resultData = new HashMap<>();
        resultData.put(EaiResultUtil.PARAM_LIST_KEY, dataItems);
        resultData.put(EaiResultUtil.PARAM_UPDATE_USER_KEY, appParamItem.getUpdateUserId());
        // Formats the Timestamp back into the same yyyy-MM-dd HH:mm:ss text that
        // AppParamMergeParam accepts, so a value that was read can be sent back unchanged.
        resultData.put(EaiResultUtil.PARAM_UPDATE_TIME_KEY, appParamItem.getUpdateTime() != null ? appParamItem.getUpdateTime()
                .toLocalDateTime()
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) : null);

        return resultData;
    }

    /**
     * Builds one map per entity holding only param_id and param_value, in list order; null or
     * empty input yields an empty list.
     */
    private List<Map<String, Object>> entityToMap(List<AppParamEntity> appParamList) {
        List<Map<String, Object>> entityList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(appParamList)) {
            appParamList.forEach(appParam -> {
                Map<String, Object> item = new HashMap<>();
                item.put("param_id", appParam.getParamId());
                item.put("param_value", appParam.getParamValue());
                entityList.add(item);
            });
        }

        return entityList;
    }

    /**
     * With two list entries and neither update_time nor update_user_id, both entities get the same
     * current timestamp as build and update time, and the profile's userId as create and update
     * user.
     */
    private List<AppParamEntity> convertToEntity(AppParamMergeParam param) {
        List<AppParamEntity> appParamList = new ArrayList<>();

        // 1、获取应用参数更新时间
        Timestamp triggerTime = param.getUpdateTime();
        if (Objects.isNull(triggerTime)) {
            triggerTime = new Timestamp(System.currentTimeMillis());
        }

        // 2、获取应用参数更新用户id
        String userId = param.getUpdateUserId();
        // The profile is consulted only when the request gives no non-blank user id and a profile
        // exists; otherwise the user id can stay null or blank.
        if (!StringUtils.hasText(userId) && Objects.nonNull(DWServiceContext.getContext().getProfile())) {
            userId = (String) DWServiceContext.getContext().getProfile().get("userId");
        }

        // 3、转换为应用参数entity
        String finalUserId = userId;
        // The lambda below needs effectively final locals, hence these copies of the reassigned
        // values.
        Timestamp finalTriggerTime = triggerTime;
        param.getParamList().forEach(paramItem -> {
            AppParamEntity appParamEntity = new AppParamEntity();
            appParamEntity.setParamId(paramItem.getParamId());
            appParamEntity.setParamValue(paramItem.getParamValue());
            appParamEntity.setEocId(param.getEocId());
            appParamEntity.setTenantId(param.getTenantId());
            appParamEntity.setCreateUserId(finalUserId);
            appParamEntity.setUpdateUserId(finalUserId);
            appParamEntity.setBuildTime(finalTriggerTime);
            appParamEntity.setUpdateTime(finalTriggerTime);
            appParamList.add(appParamEntity);
        });

        return appParamList;
    }

    /**
     * Resolves the DAO by bean name on each call; when no bean named appParamDao exists, it throws
     * an AppParameterException whose message points to the app.param.enabled setting.
     */
    private IAppParamDao getAppParamDao() {
        if (!SpringContextUtils.containsBean("appParamDao")) {
            throw new AppParameterException(String.format("Bean '%s' not instantiated, because the 'app.param.enabled' not enabled",
                    "appParamDao"));
        }
        return (IAppParamDao) SpringContextUtils.getBean("appParamDao");
    }

}
