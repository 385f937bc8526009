/*
 * Keeps the per-product-version tool metadata in step with a remote API catalogue. `clear` deletes
 * every row of one product version. `getApiInfo` fetches one API's description by HTTP POST.
 * `getSclApiInfoHolder` turns cached responses with code "000" into holders of an API plus its
 * input and output parameters. `saveSclApi` expects those holders: it copies each one for every
 * business object linked to the API name, gives the copies ids, inserts the APIs, then inserts
 * each parameter tree root-first so every child can point at its parent's new id. The only shared
 * state is the injected mappers and the RestTemplate.
 */
package com.drarenor.athena.ai.generate.tools.common.service;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.ai.generate.tools.common.dto.ApiConfig;
import com.drarenor.athena.ai.generate.tools.common.dto.ApiRequest;
import com.drarenor.athena.ai.generate.tools.common.dto.ApiResponse;
import com.drarenor.athena.ai.generate.tools.common.dto.SclApiInfoHolder;
import com.drarenor.athena.ai.generate.tools.db.bo.SclApi;
import com.drarenor.athena.ai.generate.tools.db.bo.SclApiInputParam;
import com.drarenor.athena.ai.generate.tools.db.bo.SclApiOutputParam;
import com.drarenor.athena.ai.generate.tools.db.bo.SclBusinessObject;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProduct;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProductVersion;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclApiInputParamMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclApiMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclApiOutputParamMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclBusinessObjectMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclDictItemMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclDictMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclEntityFieldMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclEntityMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclJobMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclModuleJobMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclModuleMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclProductMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclProductVersionMapper;
import com.drarenor.athena.ai.generate.tools.db.mapper.SclQueryCaseMapper;
import com.drarenor.athena.ai.generate.tools.dto.GenerateHolder;
import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.service.GenerateToolsService;
import com.drarenor.athena.ai.generate.tools.uitl.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;

/**
 * Abstract base for generation services: it holds the database mappers and the HTTP client, and
 * gives subclasses `saveSclApi` and `getNextId` for persisting parsed API metadata.
 */
@Slf4j
public abstract class CommonGenerateToolsService implements GenerateToolsService {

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
    private SclEntityMapper sclEntityMapper;

    @Autowired
    private SclEntityFieldMapper sclEntityFieldMapper;

    @Autowired
    private SclDictMapper sclDictMapper;

    @Autowired
    private SclDictItemMapper sclDictItemMapper;

    @Autowired
    private SclQueryCaseMapper sclQueryCaseMapper;

    @Autowired
    private SclApiMapper sclApiMapper;

    @Autowired
    private SclApiInputParamMapper sclApiInputParamMapper;

    @Autowired
    private SclApiOutputParamMapper sclApiOutputParamMapper;

    /**
     * Used only by `getApiInfo` to call the remote API description endpoint.
     */
    @Autowired
    private RestTemplate restTemplate;



    /**
     * Resolves the product by the request's productNo, then the version under that product, and
     * deletes child tables before their parents (parameters before APIs, dictionary items before
     * dictionaries, entity fields before entities, module jobs before jobs), with modules last.
     * The method always returns null.
     */
    @Override
    public GenerateHolder clear(GenerateRequestDTO generateRequestDTO) {
        // 清理数据库数据
        String name = generateRequestDTO.getProductNo();
        String version = generateRequestDTO.getVersion();

        // 1.获取产品id
        SclProduct sclProduct = sclProductMapper.selectByName(name);
        // An unknown product stops the call before any row is deleted.
        if (sclProduct==null){
            throw new IllegalArgumentException(String.format("未找到名称是【%s】的产品",name));
        }
        // 2.获取产品版本id
        SclProductVersion sclProductVersion = sclProductVersionMapper.selectByProductIdAndVersion(sclProduct.getId(),version);
        // The version lookup is scoped to the product id found above, so the same version string
        // under another product is never touched.
        if (sclProductVersion==null){
            throw new IllegalArgumentException(String.format("未找到名称是【%s】的产品的【%s】版本",name,version));
        }

        // 3.依次删除从属于该产品版本的所有数据

        // 删除从属于该产品版本的所有接口的输入参数
        sclApiInputParamMapper.deleteByProductVersionId(sclProductVersion.getId());
        // 删除从属于该产品版本的所有接口的输出参数
        sclApiOutputParamMapper.deleteByProductVersionId(sclProductVersion.getId());
        // 删除从属于该产品版本的所有接口
        sclApiMapper.deleteByProductVersionId(sclProductVersion.getId());
        // 删除从属于该产品版本的所有字典项
        sclDictItemMapper.deleteByProductVersionId(sclProductVersion.getId());
        // 删除从属于该产品版本的所有实体字段
        sclEntityFieldMapper.deleteByProductVersionId(sclProductVersion.getId());
        // 删除从属于该产品版本的所有字典
        sclDictMapper.deleteByProductVersionId(sclProductVersion.getId());
        // 删除从属于该产品版本的所有模组任务
        sclModuleJobMapper.deleteByProductVersionId(sclProductVersion.getId());
        // 删除从属于该产品版本的所有任务
        sclJobMapper.deleteByProductVersionId(sclProductVersion.getId());
        // 删除从属于该产品版本的所有实体
        sclEntityMapper.deleteByProductVersionId(sclProductVersion.getId());
        // 删除从属于该产品版本的所有查询案例
        sclQueryCaseMapper.deleteByProductVersionId(sclProductVersion.getId());
        // 删除从属于该产品版本的所有业务对象
        sclBusinessObjectMapper.deleteByProductVersionId(sclProductVersion.getId());
        // 删除从属于该产品版本的所有模组
        sclModuleMapper.deleteByProductVersionId(sclProductVersion.getId());

        return null;
    }

    /**
     * 获取api info
     */
    @Override
    public ApiResponse getApiInfo(ApiConfig apiConfig, String apiName) {
        // The request body carries only the API name; the caller's config supplies the endpoint
        // and the token.
        ApiRequest apiRequest = new ApiRequest().setApiName(apiName);

        HttpHeaders headers = new HttpHeaders();
        // The token travels in a custom header rather than as a standard Authorization header, and
        // the locale is fixed to zh_CN whatever the caller's settings.
        headers.set("digi-middleware-auth-user", apiConfig.getToken());
        headers.set("locale", "zh_CN");

        // The body is serialized to a JSON string with fastjson, so the string, not the object, is
        // what RestTemplate writes.
        HttpEntity<String> requestEntity = new HttpEntity<String>(JSON.toJSONString(apiRequest), headers);
        // With RestTemplate's default error handler, a 4xx or 5xx status throws here instead of
        // returning a response.
        ResponseEntity<ApiResponse> apiResponseResponseEntity = restTemplate.exchange(apiConfig.getUrl(),
                HttpMethod.POST,
                requestEntity,
                ApiResponse.class);

        // The body can be null when the server answers without content.
        return apiResponseResponseEntity.getBody();
    }

    /**
     * 获取api information
     */
    @Override
    public Map<String, SclApiInfoHolder> getSclApiInfoHolder(Map<String, ApiResponse> cacheApiMap) {
        // Only entries whose response code equals "000" are kept; for example {"a": code "000",
        // "b": code "001"} yields a map with key "a" alone. Keys come from the source map, so
        // toMap meets no duplicates.
        Map<String, SclApiInfoHolder> apiInfoMap = cacheApiMap.entrySet().stream().filter(o -> "000".equals(o.getValue().getResponse().getCode()))
                .collect(toMap(Map.Entry::getKey, o -> {
                    ApiResponse apiResponse = o.getValue();
                    // Each holder bundles the API row and both parameter lists parsed from the
                    // same response; ids and foreign keys stay unset until `saveSclApi`.
                    SclApiInfoHolder sclApiInfoHolder = new SclApiInfoHolder();

                    // 1.infoApi
                    SclApi sclApi = parseSclApi(apiResponse);
                    // 2.infoApiInputParams
                    List<SclApiInputParam> sclApiInputParams = parseSclApiInputParam(apiResponse);
                    // 3.infoApiOutputParams
                    List<SclApiOutputParam> sclApiOutputParams = parseSclApiOutputParam(apiResponse);

                    sclApiInfoHolder.setSclApi(sclApi);
                    sclApiInfoHolder.setSclApiInputParams(sclApiInputParams);
                    sclApiInfoHolder.setSclApiOutputParams(sclApiOutputParams);

                    return sclApiInfoHolder;
                }));

        return apiInfoMap;
    }

    /**
     * 解析api响应结果集，获得api出參
     */
    private List<SclApiOutputParam> parseSclApiOutputParam(ApiResponse apiResponse) {
        ApiResponse.Response response = apiResponse.getResponse();
        // Output params are built from responseMessageSuccessSpec, input params from requestMessageSpec.
        List<ApiResponse.Response.RequestMessageSpec> responseMessageSuccessSpec = response.getResponseMessageSuccessSpec();
        // A null or empty spec list gives an empty list, so an API with no success spec still gets
        // a holder.
        if (CollectionUtils.isEmpty(responseMessageSuccessSpec)) {
            return Collections.emptyList();
        }
        List<SclApiOutputParam> collected = responseMessageSuccessSpec.stream().map(o -> {
            SclApiOutputParam sclApiOutputParam = new SclApiOutputParam();
            sclApiOutputParam.setDescription(o.getDataDescription());
            sclApiOutputParam.setName(o.getDataName());
            // Display name and description both take the spec's dataDescription.
            sclApiOutputParam.setDisplayName(o.getDataDescription());
            sclApiOutputParam.setDataType(o.getDataType());
            // Flags are true only for the exact string "Y"; "y", "N" or null all give false.
            sclApiOutputParam.setIsBusinessKey("Y".equals(o.getIsBusinessKey()));
            sclApiOutputParam.setType(o.getColumnType());
            sclApiOutputParam.setDefaultValue(o.getValue());
            sclApiOutputParam.setIsRequired("Y".equals(o.getIsRequired()));
            sclApiOutputParam.setIsFilterable("Y".equals(o.getCanFilter()));
            sclApiOutputParam.setIsSortable("Y".equals(o.getCanSort()));
            // The listEnum value is stored as dictInfo unchanged.
            sclApiOutputParam.setDictInfo(o.getListEnum());
            sclApiOutputParam.setIsArray("Y".equals(o.getIsArray()));

            // The spec's own id and parent id are kept so that `saveOutputParams` can later
            // rebuild the tree and map each parent to its new database id.
            sclApiOutputParam.setOriginalParentId(o.getParent());
            sclApiOutputParam.setOriginalId(o.getId());

            return sclApiOutputParam;
        }).collect(toList());
        return collected;
    }

    /**
     * 解析api响应结果集，获得api入參
     */
    private List<SclApiInputParam> parseSclApiInputParam(ApiResponse apiResponse) {
        ApiResponse.Response response = apiResponse.getResponse();
        List<ApiResponse.Response.RequestMessageSpec> requestMessageSpec = response.getRequestMessageSpec();
        if (CollectionUtils.isEmpty(requestMessageSpec)) {
            return Collections.emptyList();
        }

        // Maps each request spec field by field in the same way as the output params, including
        // the "Y"-only flags and the retained original id and parent id.
        List<SclApiInputParam> sclApiInputParamList = requestMessageSpec.stream().map(o -> {
            SclApiInputParam sclApiInputParam = new SclApiInputParam();
            sclApiInputParam.setDescription(o.getDataDescription());
            sclApiInputParam.setName(o.getDataName());
            sclApiInputParam.setDisplayName(o.getDataDescription());
            sclApiInputParam.setDataType(o.getDataType());
            sclApiInputParam.setIsBusinessKey("Y".equals(o.getIsBusinessKey()));
            sclApiInputParam.setType(o.getColumnType());
            sclApiInputParam.setDefaultValue(o.getValue());
            sclApiInputParam.setIsRequired("Y".equals(o.getIsRequired()));
            sclApiInputParam.setIsFilterable("Y".equals(o.getCanFilter()));
            sclApiInputParam.setIsSortable("Y".equals(o.getCanSort()));
            sclApiInputParam.setDictInfo(o.getListEnum());
            sclApiInputParam.setIsArray("Y".equals(o.getIsArray()));

            // These original ids drive the layer-by-layer linking in `saveInputParams`.
            sclApiInputParam.setOriginalParentId(o.getParent());
            sclApiInputParam.setOriginalId(o.getId());

            return sclApiInputParam;
        }).collect(toList());

        return sclApiInputParamList;
    }

    /**
     * 解析api响应结果集，获得api信息
     */
    private SclApi parseSclApi(ApiResponse apiResponse) {
        ApiResponse.Response response = apiResponse.getResponse();
        // For any other code the method returns null; `getSclApiInfoHolder` only passes responses
        // already filtered to "000".
        if (response.getCode().equals("000")) {
            SclApi sclApi = new SclApi();
            sclApi.setName(response.getApiName());
            sclApi.setDescription(response.getDescription());
            sclApi.setVersion(response.getApiVersion());
            sclApi.setMethod(response.getRequestMethod());
            // As with the parameters, the description also serves as the display name.
            sclApi.setDisplayName(response.getDescription());
            sclApi.setInvokeType(response.getInvokeType());
            return sclApi;
        }
        return null;
    }

    /**
     * 保存api
     *
     * @param businessObjectMap         业务对象编码到业务对象的映射
     * @param apiName2PageDesignCodeMap api名称到业务对象编码的映射
     * @param sclApiInfoHolder          api名称到api信息的映射
     */
    protected void saveSclApi(Map<String, SclBusinessObject> businessObjectMap, LinkedMultiValueMap<String, String> apiName2PageDesignCodeMap, Map<String, SclApiInfoHolder> sclApiInfoHolder) {
        // Builds, for each API name, one holder per business code linked to it. For example, API
        // "x" mapped to codes ["A","B"] gives two copies, each with a fresh API id and the owner
        // and version of A or B. A name with no codes gets an empty list and is never saved.
        Map<String, List<SclApiInfoHolder>> muteMap = sclApiInfoHolder.entrySet().stream().collect(toMap(Map.Entry::getKey, o -> {
            List<String> businessCodes = apiName2PageDesignCodeMap.getOrDefault(o.getKey(), new ArrayList<>());
            return businessCodes.stream().map(s -> {
                // 每个业务对象各持有一份api信息的深拷贝
                SclApiInfoHolder sclApiInfoHolder1 = JSON.parseObject(JSON.toJSONString(o.getValue()), SclApiInfoHolder.class);
                sclApiInfoHolder1.getSclApi().setId(getNextId());
                // A code missing from businessObjectMap falls back to a fresh SclBusinessObject;
                // the insert step below keeps only APIs whose businessObjectId is not null.
                sclApiInfoHolder1.getSclApi().setBusinessObjectId(businessObjectMap.getOrDefault(s, new SclBusinessObject()).getId());
                sclApiInfoHolder1.getSclApi().setProductVersionId(businessObjectMap.getOrDefault(s, new SclBusinessObject()).getProductVersionId());
                return sclApiInfoHolder1;
            }).collect(toList());
        }));

        // The APIs are inserted before any parameter, because every parameter row carries its API
        // id.
        Set<SclApi> sclApiSet = muteMap.values().stream().flatMap(Collection::stream).map(SclApiInfoHolder::getSclApi).filter(o -> o.getBusinessObjectId() != null).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(sclApiSet)) {
            sclApiMapper.insert(sclApiSet);
        }

        // Every parameter gets its own new id plus the id and product version of its own API copy,
        // before anything is saved.
        muteMap.forEach((key, value) -> {
            value.forEach(api -> api.getSclApiOutputParams().forEach(o -> {
                o.setId(getNextId());
                o.setApiId(api.getSclApi().getId());
                o.setProductVersionId(api.getSclApi().getProductVersionId());
            }));

            value.forEach(api -> api.getSclApiInputParams().forEach(o -> {
                o.setId(getNextId());
                o.setApiId(api.getSclApi().getId());
                o.setProductVersionId(api.getSclApi().getProductVersionId());
            }));
        });

        // Parameters are saved one holder at a time, inputs before outputs; each tree is inserted
        // separately.
        muteMap.values().forEach(value -> {
            value.forEach(o -> {
                // 保存api入參集合数据
                saveInputParams(o);
                // 保存api出參集合数据
                saveOutputParams(o);
            });
        });
    }

    /**
     * Only parameters with an API id are kept. Roots (no original parent) are inserted first, then
     * each pass inserts the parameters whose original parent was in the previous layer. For
     * example, roots {1}, child {2 with parent 1} and grandchild {3 with parent 2} take three
     * inserts, and each child's parentId is the new id of its parent.
     */
    private void saveInputParams(SclApiInfoHolder sclApiInfoHolder) {
        Set<SclApiInputParam> sclApiInputParams = sclApiInfoHolder.getSclApiInputParams().stream().filter(o -> o.getApiId() != null).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(sclApiInputParams)) {
            return;
        }

        // 保存入參集合数据
        Set<SclApiInputParam> sclApiInputParamsTop = sclApiInputParams.stream().filter(o -> o.getOriginalParentId() == null).collect(Collectors.toSet());
        // Roots go in first so that their new ids exist before any child points at them.
        sclApiInputParamMapper.insert(sclApiInputParamsTop);
        sclApiInputParams.removeAll(sclApiInputParamsTop);

        // 逐层插入子参数，直到没有可挂到上一层的参数为止
        while (!sclApiInputParams.isEmpty()) {

            // Maps the previous layer's original ids to their saved rows; two rows in one layer
            // with the same originalId make toMap throw IllegalStateException.
            Map<Long, SclApiInputParam> topOriginalIdIdMap = sclApiInputParamsTop.stream().collect(toMap(SclApiInputParam::getOriginalId, Function.identity()));
            Set<SclApiInputParam> sclApiInputParams1 = sclApiInputParams.stream().filter(o -> topOriginalIdIdMap.containsKey(o.getOriginalParentId())).collect(Collectors.toSet());
            sclApiInputParams1.forEach(o -> o.setParentId(topOriginalIdIdMap.get(o.getOriginalParentId()).getId()));
            // When no remaining parameter hangs under the previous layer, the loop ends and the
            // leftover parameters are not inserted.
            if (sclApiInputParams1.isEmpty()) {
                return;
            }
            sclApiInputParamMapper.insert(sclApiInputParams1);
            // This layer becomes the parent layer for the next pass, and removing it from the
            // remaining set makes each pass shrink that set.
            sclApiInputParamsTop = sclApiInputParams1;
            sclApiInputParams.removeAll(sclApiInputParamsTop);
        }
    }

    private void saveOutputParams(SclApiInfoHolder sclApiInfoHolder) {
        // Does the same for output parameters as `saveInputParams`: roots first, then one layer
        // per pass, with each parentId taken from the parent's newly assigned id.
        Set<SclApiOutputParam> sclApiOutputParams = sclApiInfoHolder.getSclApiOutputParams().stream().filter(o -> o.getApiId() != null).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(sclApiOutputParams)) {
            return;
        }

        // 保存出參集合数据
        Set<SclApiOutputParam> sclApiOutputParamsTop = sclApiOutputParams.stream().filter(o -> o.getOriginalParentId() == null).collect(Collectors.toSet());
        sclApiOutputParamMapper.insert(sclApiOutputParamsTop);
        sclApiOutputParams.removeAll(sclApiOutputParamsTop);

        // 逐层插入子参数，直到没有可挂到上一层的参数为止
        while (!sclApiOutputParams.isEmpty()) {

            // Duplicate original ids within one layer make toMap throw here as well.
            Map<Long, SclApiOutputParam> topOriginalIdIdMap = sclApiOutputParamsTop.stream().collect(toMap(SclApiOutputParam::getOriginalId, Function.identity()));
            Set<SclApiOutputParam> sclApiOutputParams1 = sclApiOutputParams.stream().filter(o -> topOriginalIdIdMap.containsKey(o.getOriginalParentId())).collect(Collectors.toSet());
            sclApiOutputParams1.forEach(o -> o.setParentId(topOriginalIdIdMap.get(o.getOriginalParentId()).getId()));
            // Output parameters whose parent chain never reaches a saved layer are dropped without
            // an insert.
            if (sclApiOutputParams1.isEmpty()) {
                return;
            }
            sclApiOutputParamMapper.insert(sclApiOutputParams1);
            sclApiOutputParamsTop = sclApiOutputParams1;
            sclApiOutputParams.removeAll(sclApiOutputParamsTop);
        }
    }

    /**
     * Every new API and parameter id comes from `IdUtil`; the method is public, so subclasses can
     * assign ids in the same way.
     */
    public long getNextId() {
        return IdUtil.getId();
    }
}
