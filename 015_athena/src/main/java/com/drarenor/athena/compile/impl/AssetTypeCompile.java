/*
 * Compiles an application's assets into JSON files under a "compiled" folder inside the git clone
 * path. Assets for the application and branch are grouped by type, and each type whose AssetType
 * record has an "appCompile" API entry is sent through the actuator facade. The module and action
 * data that comes back is merged into per-language module and action lists, plus zh-CN-only
 * module-permission and action-authorization lists keyed by asset type. The deduplication sets are
 * shared across all types, so a module or action already added for one type is not added again for
 * a later type. After the loop, the full asset list and the four maps are written as five files.
 */
package com.drarenor.athena.compile.impl;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.athena.actuator.ActuatorExecuteConfig;
import com.drarenor.athena.actuator.ActuatorFacade;
import com.drarenor.athena.compile.AbstractDataCompile;
import com.drarenor.athena.dao.mongodao.asset.AssetMongoDao;
import com.drarenor.athena.dao.mongodao.assetType.RAssetTypeMongoDao;
import com.drarenor.athena.domain.compile.CompileDto;
import com.drarenor.athena.dto.AccessPartyPublicDataDto;
import com.drarenor.athena.dto.ResultDto;
import com.drarenor.athena.dto.assetType.ThirdPartyAssetReqDto;
import com.drarenor.athena.mongodb.domain.ApiInfo;
import com.drarenor.athena.mongodb.domain.ExecuteConfig;
import com.drarenor.athena.mongodb.domain.application.Asset;
import com.drarenor.athena.mongodb.domain.assetType.AssetType;
import com.drarenor.athena.service.assembly.RVariableService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class AssetTypeCompile extends AbstractDataCompile {

    @Autowired
    private AssetMongoDao assetMongoDao;

    @Autowired
    private RAssetTypeMongoDao rAssetTypeMongoDao;

    @Autowired
    private RVariableService variableService;

    @Autowired
    private ActuatorFacade actuatorFacade;

    /**
     * If any actuator call returns a non-zero code, the Assert throws an IllegalArgumentException
     * before any file is written, so the run produces no output files at all.
     */
    @Override
    public void doCompile(CompileDto compileDto) {
        ObjectMapper mapper = new ObjectMapper();
        String gitFilePath = compileDto.getGitClonePath();
        String compiledFilePath = gitFilePath + File.separator + "compiled";
        //根据应用id+branch 查询当前app的所有资产
        List<Asset> assets = assetMongoDao.selectByApplicationAndBranch(compileDto.getApplication(), compileDto.getBranch());
        //按照资产type分组
        Map<String, List<Asset>> assetTypeMap = assets.stream().collect(Collectors.groupingBy(Asset::getType));
        //multiLanguageModuleMap 多语言的模组列表
        Map<String, List> multiLanguageModuleMap = new HashMap<>();
        //multiLanguageActionMap 多语言的模组对应动作列表
        Map<String, List> multiLanguageActionMap = new HashMap<>();
        //模组权限数据与动作权限数据
        Map<String, List> iamMenuInfos = new HashMap<>();
        Map<String, List> iamMenuAuthInfos = new HashMap<>();
        // The context map is built once and reused for every actuator call in the loop.
        Map<String, Object> contextMap = variableService.buildContextMap();
        // Keys are the language string joined directly to the module id or action code, with no
        // separator. For example, lang "en" and id "M01" give "enM01". The same id under two
        // languages is therefore kept once per language.
        Set<String> setModuleIds = new HashSet<>();
        Set<String> setActionIds = new HashSet<>();
        //构建调用第三方请求体
        ThirdPartyAssetReqDto thirtyPartyAssetReqDto = new ThirdPartyAssetReqDto();
        thirtyPartyAssetReqDto.setApplication(compileDto.getApplication());
        thirtyPartyAssetReqDto.setBranch(compileDto.getBranch());
        //循环不同类型的资产类型,去调用第三方endpoint
        for (Map.Entry<String, List<Asset>> entry : assetTypeMap.entrySet()) {
            // A type with no matching AssetType record yields null here, and the type is then
            // skipped like one with no API list.
            AssetType assetType = rAssetTypeMongoDao.selectByType(entry.getKey());
            List<ApiInfo> apiList = assetType == null ? null : assetType.getApiList();
            //未配置 appCompile 的资产类型跳过
            if (CollectionUtils.isEmpty(apiList)) {
                continue;
            }
            // Only the first ApiInfo keyed "appCompile" is used. Types without one are skipped,
            // but their assets still reach AssetType.json, because that file is written from the
            // full asset list.
            ApiInfo apiInfo = apiList.stream().filter(a -> "appCompile".equals(a.getKey())).findFirst().orElse(null);
            if (apiInfo == null) {
                continue;
            }
            //调用执行器,传入对应资产
            ExecuteConfig executeConfig = apiInfo.getExecuteConfig();
            ActuatorExecuteConfig actuatorExecuteConfig =
                    executeConfig.createActuatorExecuteConfig4Asset(
                            assetType.getType(),
                            "appCompile",
                            assetType.getAkId()
                    );
            thirtyPartyAssetReqDto.setAssetList(entry.getValue());
            // Jackson turns the DTO into a plain key/value map, which is the request-body form the
            // actuator takes.
            Map<String, Object> requestParams = mapper.convertValue(thirtyPartyAssetReqDto, new TypeReference<Map<String, Object>>() {
            });
            ResultDto resultDto = actuatorFacade.execute(
                    executeConfig.getExecuteType(),
                    actuatorExecuteConfig,
                    requestParams,
                    contextMap,
                    ResultDto.class);
            // equals(0) autoboxes the literal to Integer, so only a code that is exactly 0 lets
            // the compile continue.
            Assert.isTrue(resultDto.getCode().equals(0), "请求编译数据异常：" + resultDto.getMessage());
            //接收对应数据
            AccessPartyPublicDataDto accessPartyPublicDataDto = JSONObject.parseObject(JSONObject.toJSONString(resultDto.getData()), AccessPartyPublicDataDto.class);
            //按照语言处理模组导航数据和与菜单权限数据
            Map<String, List<AccessPartyPublicDataDto.ModuleInfo>> accessPartyActionMap = accessPartyPublicDataDto.getMultiLanguageActionMap();
            // The outer key is the language. Each value lists that language's modules together
            // with their actions.
            for (Map.Entry<String, List<AccessPartyPublicDataDto.ModuleInfo>> entry1 : accessPartyActionMap.entrySet()) {
                String lang = entry1.getKey();
                List<AccessPartyPublicDataDto.ModuleInfo> value = entry1.getValue();
                for (AccessPartyPublicDataDto.ModuleInfo moduleInfo : value) {
                    // Permission entries come only from zh-CN data. They are built before the
                    // module duplicate check, so a zh-CN module returned under two asset types
                    // gets a permission entry under each type key.
                    if(AccessPartyPublicDataDto.LANG_ZH_CN.equals(lang)){
                        //生成模组权限配置数据,默认取中文模组动作数据处理
                        JSONObject iamMenuInfo = new JSONObject();
                        iamMenuInfo.put("moduleId", moduleInfo.getId());
                        iamMenuInfo.put("assignmentList", moduleInfo.getActions());
                        //生成动作权限控制数据 , 模组级别
                        JSONObject iamMenuAuthInfo = new JSONObject();
                        iamMenuAuthInfo.put("moduleId", moduleInfo.getId());
                        // Only actions whose needAuth is exactly TRUE are kept. Both null and
                        // false drop the action.
                        List<AccessPartyPublicDataDto.ModuleActionInfo> newActions = moduleInfo.getActions().stream().filter(a -> Boolean.TRUE.equals(a.getNeedAuth())).collect(Collectors.toList());
                        iamMenuAuthInfo.put("assignmentList", newActions);
                        //组装结果数据结构
                        if (iamMenuInfos.containsKey(entry.getKey())) {
                            iamMenuInfos.get(entry.getKey()).add(iamMenuInfo);
                            iamMenuAuthInfos.get(entry.getKey()).add(iamMenuAuthInfo);
                        } else {
                            // List.of is immutable, so it is wrapped in an ArrayList; later add
                            // calls on this list would otherwise fail.
                            iamMenuInfos.put(entry.getKey(), new ArrayList<>(List.of(iamMenuInfo)));
                            iamMenuAuthInfos.put(entry.getKey(), new ArrayList<>(List.of(iamMenuAuthInfo)));
                        }
                    }
                    //模块id去重
                    if (setModuleIds.contains(lang + moduleInfo.getId())) {
                        continue;
                    }
                    setModuleIds.add(lang + moduleInfo.getId());
                    // modulesInfo
                    JSONObject module = new JSONObject();
                    module.put("id", moduleInfo.getId());
                    module.put("name", moduleInfo.getName());
                    if (multiLanguageModuleMap.containsKey(lang)) {
                        multiLanguageModuleMap.get(lang).add(module);
                    } else {
                        multiLanguageModuleMap.put(lang, new ArrayList<>(List.of(module)));
                    }
                    //模块对应动作去重
                    List<AccessPartyPublicDataDto.ModuleActionInfo> actions = moduleInfo.getActions();
                    // Actions are deduplicated by language plus code across all modules and types.
                    // An action code shared by two modules is listed once per language, under
                    // whichever module came first.
                    for (AccessPartyPublicDataDto.ModuleActionInfo action : actions) {
                        if (setActionIds.contains(lang + action.getCode())) {
                            continue;
                        }
                        setActionIds.add(lang + action.getCode());
                        if (multiLanguageActionMap.containsKey(lang)) {
                            multiLanguageActionMap.get(lang).add(action);
                        } else {
                            multiLanguageActionMap.put(lang, new ArrayList<>(List.of(action)));
                        }
                    }
                }
            }
        }

        //写入app资产信息
        FileUtil.writeString(JSON.toJSONString(assets, SerializerFeature.DisableCircularReferenceDetect), compiledFilePath + File.separator + "AssetType.json", "utf-8");
        //写入多语言模组列表
        FileUtil.writeString(JSON.toJSONString(multiLanguageModuleMap, SerializerFeature.DisableCircularReferenceDetect), compiledFilePath + File.separator + "MultiLanguageModuleMap.json", "utf-8");
        //写入多语言模组对应动作
        FileUtil.writeString(JSON.toJSONString(multiLanguageActionMap, SerializerFeature.DisableCircularReferenceDetect), compiledFilePath + File.separator + "MultiLanguageActionMap.json", "utf-8");
        //写入模组权限控制码数据,默认中文
        FileUtil.writeString(JSON.toJSONString(iamMenuInfos, SerializerFeature.DisableCircularReferenceDetect), compiledFilePath + File.separator + "IamMenuInfos.json", "utf-8");
        //写入动作权限控制码数据,默认中文
        FileUtil.writeString(JSON.toJSONString(iamMenuAuthInfos, SerializerFeature.DisableCircularReferenceDetect), compiledFilePath + File.separator + "IamMenuAuthInfos.json", "utf-8");
    }
}
