/*
 * Imports one low-code application's pages from a MongoDB store into the Scl tables for a given
 * product version. execute resolves the product and version through the mappers, opens a
 * MongoTemplate from the "dsl" section of the request JSON, and reads the application, its page
 * designs and their DSL documents. Each page design becomes both a business object and a job with
 * the same code. The API names found in the DSL request headers are looked up through the config
 * in the "api" section. Rows are then inserted in dependency order: module, business objects,
 * jobs, module-job links, then APIs.
 */
package com.drarenor.athena.ai.generate.tools.t100.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ai.generate.tools.common.dto.ApiConfig;
import com.drarenor.athena.ai.generate.tools.common.dto.ApiResponse;
import com.drarenor.athena.ai.generate.tools.common.dto.SclApiInfoHolder;
import com.drarenor.athena.ai.generate.tools.common.service.CommonGenerateToolsService;
import com.drarenor.athena.ai.generate.tools.db.bo.SclBusinessObject;
import com.drarenor.athena.ai.generate.tools.db.bo.SclJob;
import com.drarenor.athena.ai.generate.tools.db.bo.SclModule;
import com.drarenor.athena.ai.generate.tools.db.bo.SclModuleJob;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProduct;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProductVersion;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclApiInputParamMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclApiMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclApiOutputParamMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclBusinessObjectMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclJobMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclModuleJobMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclModuleMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclProductMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclProductVersionMapper;
import com.drarenor.athena.ai.generate.tools.dto.GenerateHolder;
import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.enums.ProductEnum;
import com.drarenor.athena.ai.generate.tools.t100.dto.Application;
import com.drarenor.athena.ai.generate.tools.t100.dto.DataConnect;
import com.drarenor.athena.ai.generate.tools.t100.dto.LcdpPageDesign;
import com.drarenor.athena.ai.generate.tools.t100.dto.MongoConfigRequest;
import com.drarenor.athena.ai.generate.tools.t100.dto.PageDsl;
import com.drarenor.athena.ai.generate.tools.t100.dto.T100ExeccuteContext;
import com.drarenor.athena.ai.generate.tools.t100.mongo.MongoTemplateFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;

/**
 * Spring service that condition selects for the T100 product; all per-run data lives in local
 * variables and the execution context, so the singleton holds nothing between calls.
 */
@Service
public class T100GenerateToolsServiceImpl extends CommonGenerateToolsService {

    @Autowired
    private SclProductMapper sclProductMapper;

    @Autowired
    private SclProductVersionMapper sclProductVersionMapper;

    @Autowired
    private SclModuleMapper sclModuleMapper;

    @Autowired
    private SclBusinessObjectMapper sclBusinessObjectMapper;

    @Autowired
    private SclJobMapper sclJobMapper;

    @Autowired
    private SclModuleJobMapper sclModuleJobMapper;

    @Autowired
    private SclApiMapper sclApiMapper;

    @Autowired
    private SclApiInputParamMapper sclApiInputParamMapper;
    @Autowired
    private SclApiOutputParamMapper sclApiOutputParamMapper;

    /**
     * Matches by enum code rather than by identity; a null productEnum throws
     * NullPointerException.
     */
    public boolean condition(ProductEnum productEnum) {
        return ProductEnum.T100.getCode().equals(productEnum.getCode());
    }

    /**
     * All lookups, Mongo reads and API calls happen before the first insert, so a missing product,
     * version or application stops the run before any row is written.
     */
    public GenerateHolder execute(GenerateRequestDTO generateRequestDTO) {
        // 1.获取产品名称和版本号 及产辅助信息
        String name = generateRequestDTO.getProductNo();
        String version = generateRequestDTO.getVersion();

        // The request's product number is used as the product name; an unknown name throws
        // IllegalArgumentException.
        SclProduct sclProduct = sclProductMapper.selectByName(name);
        if (sclProduct == null) {
            throw new IllegalArgumentException(String.format("未找到名称是【%s】的产品", name));
        }

        SclProductVersion sclProductVersion = sclProductVersionMapper.selectByProductIdAndVersion(sclProduct.getId(), version);
        if (sclProductVersion == null) {
            throw new IllegalArgumentException(String.format("未找到名称是【%s】的产品的【%s】版本", name, version));
        }

        // The context carries the product version to every helper, and each built row takes its
        // productVersionId from it.
        T100ExeccuteContext executeContext = new T100ExeccuteContext();
        executeContext.setSclProduct(sclProduct);
        executeContext.setSclProductVersion(sclProductVersion);

        // 2.链接对应的mongodb
        MongoConfigRequest mongoConfigRequest = getLcdpMongoConfigRequest(generateRequestDTO);

        // Every later Mongo read in this run goes through this template.
        MongoTemplate mongoTemplate = MongoTemplateFactory.getTemplate(mongoConfigRequest);

        // 3.获取appCode的应用信息，作为模块
        SclModule sclModule = getSclModule(mongoTemplate, executeContext);

        // 4.获取应用下的所有页面
        List<LcdpPageDesign> lcdpPageDesigns = getLcdpPageDesigns(mongoTemplate, executeContext);

        // 5.页面信息转换业务对象
        List<SclBusinessObject> sclBusinessObjectList = getSclBusinessObjectList(executeContext, lcdpPageDesigns);
        // Collectors.toMap throws IllegalStateException if two page designs share a code, so page
        // codes must be unique within the application; jobs later find their business object
        // through this map.
        Map<String, SclBusinessObject> businessObjectMap = sclBusinessObjectList.stream()
                .collect(Collectors.toMap(SclBusinessObject::getCode, businessObject -> businessObject));

        // 6.页面信息转换下job名称和编码
        List<SclJob> sclJobList = getSclJobList(executeContext, lcdpPageDesigns);

        // 7.查询页面对应的dsl表，和页面设定关联
        List<PageDsl> lcdpPageDsls = getLcdpPageDsl(mongoTemplate, executeContext, lcdpPageDesigns);
        // Maps each DSL code to the page design that owns it; with duplicate DSL codes the last
        // put wins instead of failing, and unlike toMap this form accepts null values.
        Map<String, String> dslCode2PageDesignCodeMap = lcdpPageDsls.stream()
                .collect(HashMap::new, (map, pageDsl) -> map.put(pageDsl.getCode(), pageDsl.getPageDesignCode()), Map::putAll);

        // 8.具体的请求数据，需要从dsl中获取数据
        Map<String, List<DataConnect>> dslCodeDataConnectMap = lcdpPageDsls.stream().collect(HashMap::new, (map, pageDsl) -> map.put(pageDsl.getCode(), pageDsl.getDsl().getDataConnectors()), Map::putAll);

        // 9.获取api的配置
        ApiConfig apiConfig = getApiConfig(generateRequestDTO);

        // 10.获取请求信息
        Map<String, ApiResponse> cacheApiMap = new HashMap<>();
        // One API name can point at several page design codes, kept in insertion order; for
        // example, pages A and B whose DSLs both carry a digi-service header naming "x" give x ->
        // [A, B].
        LinkedMultiValueMap<String, String> apiName2PageDesignCodeMap = new LinkedMultiValueMap<>();
        // The set removes duplicates only within one DSL, so an API used by two DSLs is handled
        // once per DSL.
        for (Map.Entry<String, List<DataConnect>> entry : dslCodeDataConnectMap.entrySet()) {

            // 提取API名称集合并去重
            Set<String> apiNameSet = entry.getValue().stream()
                    .flatMap(dataConnect -> dataConnect.getOption().getRequest().getHeaders().stream())
                    .filter(header -> "digi-service".equals(header.getKey()))
                    .map(header -> JSON.parseObject(header.getValue()).getString("name"))
                    .collect(Collectors.toSet());

            // 添加到缓存
            for (String apiName : apiNameSet) {
                // Turns the DSL code back into its page design code; the value is null if no page
                // design referenced that DSL.
                apiName2PageDesignCodeMap.add(apiName, dslCode2PageDesignCodeMap.get(entry.getKey()));
                // getApiInfo runs once per name per DSL, and a later DSL overwrites the cached
                // response for the same name.
                cacheApiMap.put(apiName, getApiInfo(apiConfig, apiName));
            }
        }

        // Turns the fetched responses, still keyed by API name, into the holders that saveSclApi
        // consumes.
        Map<String, SclApiInfoHolder> sclApiInfoHolder = getSclApiInfoHolder(cacheApiMap);

        // 11.保存相关信息
        // 11.1 保存模块信息
        sclModuleMapper.insert(sclModule);
        // 11.2 保存业务对象信息
        sclBusinessObjectMapper.insert(sclBusinessObjectList);
        // 11.3 保存任务信息
        sclJobList.forEach(sclJob -> {
            // getNextId gave the business object its id when it was built, so the id is known
            // before its insert; the lookup by code always hits because jobs and business objects
            // come from the same page designs.
            sclJob.setBusinessObjectId(businessObjectMap.get(sclJob.getCode()).getId());
        });
        // Must run after businessObjectId is set and before the link rows are built, since those
        // read each job's id.
        sclJobMapper.insert(sclJobList);
        // 11.4 保存模块和任务的关联关系
        List<SclModuleJob> moduleJobs = sclJobList.stream().map(sclJob -> {
            SclModuleJob sclModuleJob = new SclModuleJob();
            sclModuleJob.setJobId(sclJob.getId());
            sclModuleJob.setModuleId(sclModule.getId());
            sclModuleJob.setProductVersionId(executeContext.getSclProductVersion().getId());
            return sclModuleJob;
        }).collect(Collectors.toList());
        // One link row per job, all tied to the single module and the product version.
        sclModuleJobMapper.insert(moduleJobs);
        // 11.5 保存api信息
        saveSclApi(
                businessObjectMap,
                apiName2PageDesignCodeMap,
                sclApiInfoHolder
        );

        // The returned holder is empty; the result of the run exists only as the inserted rows.
        return new GenerateHolder();
    }

    /**
     * One business object per page design, carrying its name and code and a fresh id from
     * getNextId.
     */
    private List<SclBusinessObject> getSclBusinessObjectList(T100ExeccuteContext executeContext, List<LcdpPageDesign> lcdpPageDesign) {
        return lcdpPageDesign.stream().map(pageDesign -> {
            SclBusinessObject sclBusinessObject = new SclBusinessObject();
            sclBusinessObject.setId(getNextId());
            sclBusinessObject.setProductVersionId(executeContext.getSclProductVersion().getId());
            sclBusinessObject.setName(pageDesign.getName());
            sclBusinessObject.setCode(pageDesign.getCode());
            return sclBusinessObject;
        }).collect(Collectors.toList());
    }

    /**
     * Reads one document from the "application" collection by the context's app code; if none is
     * found it throws IllegalArgumentException.
     */
    private SclModule getSclModule(MongoTemplate mongoTemplate, T100ExeccuteContext execcuteContext) {
        Query query = Query.query(Criteria.where("code").is(execcuteContext.getAppCode()));
        Application application = mongoTemplate.findOne(query, Application.class, "application");
        if (application == null) {
            throw new IllegalArgumentException(String.format("当前数据库里不存在code为【%s】的应用数据", execcuteContext.getAppCode()));
        }
        SclModule sclModule = new SclModule();
        sclModule.setId(getNextId());
        sclModule.setProductVersionId(execcuteContext.getSclProductVersion().getId());
        sclModule.setCode(application.getCode());
        sclModule.setName(application.getName());
        sclModule.setDescription(application.getDescription());
        return sclModule;
    }

    /**
     * Mirrors getSclBusinessObjectList with separate ids, so a job and its business object share a
     * code but not an id; execute fills businessObjectId afterwards.
     */
    private List<SclJob> getSclJobList(T100ExeccuteContext context, List<LcdpPageDesign> lcdpPageDesign) {
        return lcdpPageDesign.stream().map(pageDesign -> {
            SclJob sclJob = new SclJob();
            sclJob.setId(getNextId());
            sclJob.setCode(pageDesign.getCode());
            sclJob.setName(pageDesign.getName());
            sclJob.setProductVersionId(context.getSclProductVersion().getId());
            return sclJob;
        }).collect(Collectors.toList());
    }

    /**
     * Fetches all DSL documents in a single query, using $in over the distinct DSL codes of the
     * pages.
     */
    private List<PageDsl> getLcdpPageDsl(MongoTemplate mongoTemplate, T100ExeccuteContext context, List<LcdpPageDesign> lcdpPageDesigns) {
        Set<String> dslCodeSet = lcdpPageDesigns.stream().map(LcdpPageDesign::getDslCode).collect(Collectors.toSet());
        Query query = Query.query(Criteria.where("code").in(dslCodeSet));
        return mongoTemplate.find(query, PageDsl.class, "pageDsl");
    }

    /**
     * Page designs belong to the application through their adpApplication field; an empty result
     * leads to no business objects, jobs or APIs.
     */
    private List<LcdpPageDesign> getLcdpPageDesigns(MongoTemplate mongoTemplate, T100ExeccuteContext context) {
        Query query = Query.query(Criteria.where("adpApplication").is(context.getAppCode()));
        return mongoTemplate.find(query, LcdpPageDesign.class, "lcdp_pageDesign");
    }

    /**
     * Rebinds the "api" sub-object of the request JSON as ApiConfig; if the key is missing,
     * getJSONObject returns null and toJSONString throws NullPointerException.
     */
    private ApiConfig getApiConfig(GenerateRequestDTO generateRequestDTO) {
        String jsonStringInfo = generateRequestDTO.getJsonStringInfo();
        JSONObject jsonObject = JSON.parseObject(jsonStringInfo, JSONObject.class);
        JSONObject api = jsonObject.getJSONObject("api");
        return JSON.parseObject(api.toJSONString(), ApiConfig.class);
    }

    /**
     * Parses the request JSON the same way but reads the "dsl" sub-object, binding it to
     * MongoConfigRequest.
     */
    private MongoConfigRequest getLcdpMongoConfigRequest(GenerateRequestDTO generateRequestDTO) {
        String jsonStringInfo = generateRequestDTO.getJsonStringInfo();
        JSONObject jsonObject = JSON.parseObject(jsonStringInfo, JSONObject.class);
        JSONObject dsl = jsonObject.getJSONObject("dsl");
        return JSON.parseObject(dsl.toJSONString(), MongoConfigRequest.class);
    }

    /**
     * Adds no behaviour of its own; cleanup is whatever the parent class does.
     */
    @Override
    public GenerateHolder clear(GenerateRequestDTO generateRequestDTO) {
        return super.clear(generateRequestDTO);
    }
}
