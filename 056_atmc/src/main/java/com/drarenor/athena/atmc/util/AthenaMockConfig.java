/*
 * Static helpers that decide whether a caller should get mock data and that load it from classpath
 * JSON files. isNeedMock compares the user and tenant with settings read from EnvProperties. The
 * getMock methods build a resource path and pass it to getMockdata, which parses the file,
 * converts either its response member or the whole object into the requested class, and returns
 * null on any failure.
 */
package com.drarenor.athena.atmc.util;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.toolbar.entity.ToolbarDynamicIconInfoDTO;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class AthenaMockConfig {

    /**
     * 只有在此环境且配置的租户与用户匹配时才执行mock逻辑
     */
    private static final String MOCK_ENV= "paas";

    /**
     * 判断当前用户与租户是否需要使用mock数据
     */
    public static boolean isNeedMock(String user,String tenantId){

        // The properties bean is looked up on every call, so the Spring context must already be
        // set up before this runs.
        EnvProperties envProperties = BeanTools.getContext().getBean(EnvProperties.class);
        String mockUser =StringUtils.isNotEmpty(envProperties.getAthenaMockUser())? envProperties.getAthenaMockUser():"";
        String mockTenantId = StringUtils.isNotEmpty(envProperties.getAthenaMockTenantId())? envProperties.getAthenaMockTenantId():"";

        String mockEnv = StringUtils.isNotEmpty(envProperties.getAthenaMockEnv())? envProperties.getAthenaMockEnv():"";
          // Null settings were turned into empty strings above; if any of user, tenant or
          // environment is unset, mocking is off.
          if(StringUtils.isEmpty(mockUser)||StringUtils.isEmpty(mockTenantId)||StringUtils.isEmpty(mockEnv))
              return false;
          // All three must hold: a user and tenant equal to the configured ones still give false
          // when the configured environment is anything other than paas.
          if(StringUtils.equals(user,mockUser)&&StringUtils.equals(tenantId,mockTenantId)&&StringUtils.equals(MOCK_ENV,mockEnv))
               return true;
        return false;
    }

    /**
     * 获取待办列表
     */
    public static List<TaskCardDTO> getMockTaskCrad(){
        String resourcePath = "mock/backList/backLogList.json";
        return (List<TaskCardDTO>)getMockdata(resourcePath,List.class);
    }

    /**
     * 获取待办详情
     */
    public static Map getMockDetail(long backLogId){
        // The ID goes through String.valueOf because MessageFormat would format a raw number with
        // grouping, turning 12345 into 12,345 in the path.
        String resourcePath = MessageFormat.format("mock/cardDetail/{0}/detail.json",String.valueOf(backLogId));
        return (Map)getMockdata(resourcePath,Map.class);
    }

    /**
     * 获取待办详情
     */
    public static Map getMockBackLogDetail(long workitemId){
        String resourcePath = MessageFormat.format("mock/backLogDetail/{0}/detail.json",String.valueOf(workitemId));
        return (Map)getMockdata(resourcePath,Map.class);
    }

    /**
     * 获取工具栏
     */
    public static ToolbarDynamicIconInfoDTO getMockToolbar(String code){
        String resourcePath = MessageFormat.format("mock/toolbar/{0}/toolbar.json",code);
        return  (ToolbarDynamicIconInfoDTO)getMockdata(resourcePath,ToolbarDynamicIconInfoDTO.class);
    }

    /**
     * 获取项目列表
     */
    public static List<ProjectCardDTO> getMockProjectCrad(){
        String resourcePath = "mock/projectList/projectList.json";
        return (List<ProjectCardDTO>)getMockdata(resourcePath,List.class);
    }

    /**
     * 根据指定的文件路径获取mock数据转换为需要的实体
     */
    public static Object getMockdata(String filePath,Class transClass) {

        if (StringUtils.isEmpty(filePath))
            return null;
        try {
            Object dataDTO = null;
            String apiMetadataStr = ClassResourceUtil.readFile(filePath);
            JSONObject jsonStr = JSONObject.fromObject(apiMetadataStr);
            // A file shaped as an object with a response member has only that member converted;
            // otherwise the whole document is.
            if (jsonStr.get("response") != null) {
                dataDTO = JsonUtils.jsonToObject(jsonStr.get("response").toString(),
                        transClass);
            } else {
                dataDTO = JsonUtils.jsonToObject(jsonStr.toString(),transClass);
            }
            return dataDTO;
        } catch (Exception e) {
            return null;
        }
    }
}
