/*
 * Serves report requests by asking ReportDataFactory for a core keyed on an operation and a
 * module, filling an AFCOperationDTO with the caller and request category, passing it to the
 * core's cover, injecting the collaborators that path uses and wrapping the executed result.
 * Failed save results become a BusinessException in responseEntity, while createIndex reports a
 * bad key as an ordinary successful response. The system-tenant check caches its answer per tenant
 * in Redis. createIndex checks a secret key derived from the user's token itself, while
 * developmentMode only hands the key on inside its DTO.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.dao.ReportMongoDBMapper;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.AFCOperationDevelopmentDTO;
import com.drarenor.athena.uibot.domain.ReportDataFactory;
import com.drarenor.athena.uibot.domain.core.ReportAbstractCore;
import com.drarenor.athena.uibot.domain.core.ReportDataReturnPageVO;
import com.drarenor.athena.uibot.domain.core.ReportDataReturnSaveVO;
import com.drarenor.athena.uibot.domain.core.ReportDataReturnVO;
import com.drarenor.athena.uibot.domain.dto.DevelopmentDataDTO;
import com.drarenor.athena.uibot.domain.maintain.AFCMaintainDataSource;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.util.ExceptionMessageUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class ReportServiceImpl implements ReportService {

    @Autowired
    private ReportMongoDBMapper reportMongoDBMapper;

    @Autowired
    private ReportDesignParamsService reportDesignParamsService;

    @Autowired
    private AtmcService atmcService;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private ReportSynCore reportSynCore;

    @Autowired
    private ThemeMapService themeMapService;

    /**
     * All AFCMaintainDataSource beans in the context, handed as one list to the cores that need
     * them.
     */
    @Autowired
    private List<AFCMaintainDataSource> maintainDataSources;

    @Autowired
    private ExceptionMessageUtils exceptionMessageUtils;

    /**
     * Prefix of the per-tenant Redis key that caches the system-tenant answer as "1" or "0".
     */
    private final static String REPORT_EXCEL_ISSYSROLE = "uibot:cache:afc:";

    /**
     * Name of the request parameter copied into the DTO's category.
     */
    private static final String CATEGORY = "category";

    /**
     * Unlike query and design, the operation name comes from the DTO, so the factory can pick a
     * core by both operation and module.
     */
    @Override
    public ResponseEntity<?> oper(HttpServletRequest request, AFCOperationDTO afcOperationDTO) {
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        afcOperationDTO.setAuthoredUser(authoredUser);
        afcOperationDTO.setCategory(request.getParameter(CATEGORY));
        ReportDataFactory reportDataFactory = new ReportDataFactory();
        ReportAbstractCore core = reportDataFactory.getReportCore(afcOperationDTO.getOper(), afcOperationDTO.getModular());
        // cover returns the core to use, so the reassignment is needed and every setter below must
        // target the returned object, not the factory's.
        core = core.cover(afcOperationDTO);
        core.setReportMongoDBMapper(reportMongoDBMapper);
        core.setEnvProperties(envProperties);
        core.setRestTemplate(restTemplate);
        core.setReportSynCore(reportSynCore);
        core.setThemeMapService(themeMapService);
        core.setAtmcService(atmcService);
        core.setStringRedisTemplate(stringRedisTemplate);
        core.setMaintainDataSources(maintainDataSources);
        core.setExceptionMessageUtils(exceptionMessageUtils);
        return responseEntity(core.execute());
    }

    /**
     * Passes an empty operation so the factory picks a core by module alone; this path gets fewer
     * collaborators than oper (no rest template, sync core or theme map).
     */
    @Override
    public ResponseEntity<?> query(HttpServletRequest request, String modular) {
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        String category = request.getParameter(CATEGORY);
        ReportDataFactory reportDataFactory = new ReportDataFactory();
        ReportAbstractCore core = reportDataFactory.getReportCore("", modular);
        core = core.cover(AFCOperationDTO.builder().modular(modular).authoredUser(authoredUser).category(category).build());
        core.setReportMongoDBMapper(reportMongoDBMapper);
        core.setAtmcService(atmcService);
        core.setStringRedisTemplate(stringRedisTemplate);
        core.setEnvProperties(envProperties);
        core.setMaintainDataSources(maintainDataSources);
        core.setExceptionMessageUtils(exceptionMessageUtils);
        return responseEntity(core.execute());
    }

    /**
     * Same as query but carries the record id and also injects the design-params and theme-map
     * services.
     */
    @Override
    public ResponseEntity<?> design(HttpServletRequest request, String modular, String id) {
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        String category = request.getParameter(CATEGORY);
        ReportDataFactory reportDataFactory = new ReportDataFactory();
        ReportAbstractCore core = reportDataFactory.getReportCore("", modular);
        core = core.cover(AFCOperationDTO.builder().id(id).modular(modular).category(category).authoredUser(authoredUser).build());
        core.setReportMongoDBMapper(reportMongoDBMapper);
        core.setReportDesignParamsService(reportDesignParamsService);
        core.setEnvProperties(envProperties);
        core.setAtmcService(atmcService);
        core.setThemeMapService(themeMapService);
        core.setMaintainDataSources(maintainDataSources);
        core.setStringRedisTemplate(stringRedisTemplate);
        core.setExceptionMessageUtils(exceptionMessageUtils);
        ReportDataReturnVO vo = core.execute();
        // A paged result is unwrapped so the client gets only its dynamic form; any other result
        // goes through the normal failure check.
        if(vo instanceof ReportDataReturnPageVO){
            return ResponseEntityWrapper.wrapperOk(((ReportDataReturnPageVO)vo).getDynamicForm());
        }
        return responseEntity(vo);
    }

    @Override
    public ResponseEntity<?> isSysRole(HttpServletRequest request) {
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        String key = REPORT_EXCEL_ISSYSROLE + authoredUser.getTenantId();
        String result = stringRedisTemplate.opsForValue().get(key);
        // A cache hit is trusted first, before the empty-tenant check; a null tenant id still
        // builds a key ending in "null".
        if(StringUtils.hasText(result)) return ResponseEntityWrapper.wrapperOk(StringUtils.pathEquals("1", result));
        // An empty tenant, and below an empty config list, return false without writing the cache,
        // so later calls repeat the lookup.
        if(StringUtils.isEmpty(authoredUser.getTenantId())) return ResponseEntityWrapper.wrapperOk(false);
        List<Map<String, Object>> configList = atmcService.getConfig(Lists.newArrayList("afcSystemUser"));
        if(CollectionUtils.isEmpty(configList)) return ResponseEntityWrapper.wrapperOk(false);
        String tenanIds = MapUtils.getString(configList.get(0), "value");
        // Matches whole ids: with value "t1,t2" and tenant "t2" the second element matches, "1" is
        // cached and true is returned, while tenant "t" matches nothing.
        Optional<String> tenanOptional = Arrays.stream(tenanIds.split(",")).filter(tenan -> StringUtils.pathEquals(authoredUser.getTenantId(), tenan)).findFirst();
        //缓存10分钟
        long redisTime = 1000L * 60 * 10;
        stringRedisTemplate.opsForValue().set(key, tenanOptional.isPresent() ? "1" : "0", redisTime, TimeUnit.MILLISECONDS);
        return ResponseEntityWrapper.wrapperOk(tenanOptional.isPresent());
    }

    @Override
    public ResponseEntity<ReportDataReturnVO> developmentMode(HttpServletRequest request, String secKey,
            DevelopmentDataDTO developmentDataDTO) {
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        ReportDataFactory reportDataFactory = new ReportDataFactory();
        // Always uses the fixed "excelDevelopment" module; the secret key goes to the core inside
        // the DTO rather than being checked here.
        ReportAbstractCore core = reportDataFactory.getReportCore("", "excelDevelopment");
        AFCOperationDTO afcOperationDTO = AFCOperationDevelopmentDTO.builder().modular("excelDevelopment")
                .collectionName(developmentDataDTO.getCollectionName())
                .condition(developmentDataDTO.getCondition()).value(developmentDataDTO.getValue())
                .mode(developmentDataDTO.getMode()).data(developmentDataDTO.getData())
                .secretKey(secKey).authoredUser(authoredUser).build();
        core = core.cover(afcOperationDTO);
        core.setReportMongoDBMapper(reportMongoDBMapper);
        core.setAtmcService(atmcService);
        core.setStringRedisTemplate(stringRedisTemplate);
        core.setEnvProperties(envProperties);
        core.setExceptionMessageUtils(exceptionMessageUtils);
        // Unchecked cast of the wrapped result; a failed save result throws in responseEntity
        // instead.
        return (ResponseEntity<ReportDataReturnVO>) responseEntity(core.execute());
    }

    @Override
    public ResponseEntity<ReportDataReturnSaveVO> createIndex(HttpServletRequest request, String secKey,
            String name, String index, String collectionName) {
        ReportDataReturnSaveVO returnSaveVO = new ReportDataReturnSaveVO();
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        // On key mismatch the index is not touched and a save result with result false is returned
        // as a normal OK response, not an exception.
        if (!isValSecKey(secKey,authoredUser)) {
            returnSaveVO.setMessage("\u5bc6\u94a5\u6821\u9a8c\u5931\u8d25\uff0c\u4e0d\u5141\u8bb8\u6267\u884c\u6b64\u64cd\u4f5c\uff01");
            returnSaveVO.setResult(false);
            return ResponseEntityWrapper.wrapperOk(returnSaveVO);
        }
        returnSaveVO.setResult(true);
        // The mapper's returned string becomes the response message.
        returnSaveVO.setMessage(reportMongoDBMapper.createIndex(name,index,collectionName));
        return ResponseEntityWrapper.wrapperOk(returnSaveVO);
    }

    @Override
    public ResponseEntity<?> megreData(HttpServletRequest request, Map<String, Object> dataMap) {
        Map<String, Object> resultMap = Maps.newHashMap();
        Map<String, Object> toDataMap = Maps.newHashMap();
        Object obj = MapUtils.getObject(dataMap, "data");
        // Missing or non-collection "data" yields an empty "data" map.
        if (obj instanceof Collection) {
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) obj;
            for (int i = 0; i < dataList.size(); i++) {
                Map<String, Object> resMap = Maps.newHashMap();
                resMap.put("result", String.valueOf(i));
                // Repeated ids overwrite earlier entries, so the last index wins.
                toDataMap.put(MapUtils.getString(dataList.get(i), "id"), resMap);
            }
        }
        resultMap.put("data", toDataMap);
        return ResponseEntityWrapper.wrapperOk(resultMap);
    }


    /**
     * Turns a save result whose result flag is false into a BusinessException with HTTP 500, the
     * common AFC error code and the save message; every other result is wrapped as OK.
     */
    private ResponseEntity<?> responseEntity(ReportDataReturnVO vo) {
        if (vo instanceof ReportDataReturnSaveVO) {
            ReportDataReturnSaveVO resVo = (ReportDataReturnSaveVO) vo;
            if (!resVo.isResult()) {
                throw BusinessException.create(HttpStatus.INTERNAL_SERVER_ERROR.value(),
                        ErrorCodeEnum.AFC_COMMON_ERROR.getErrCode(),
                        resVo.getMessage(), resVo.getMessage(), "", null);
            }
        }
        return ResponseEntityWrapper.wrapperOk(vo);
    }

    /**
     * Expects secKey to be the lowercase MD5 hex of a fixed prefix joined with the user's token;
     * the comparison is null-safe, so a null key gives false.
     */
    private boolean isValSecKey(String secKey,AuthoredUser authoredUser) {
        String key = "<report-sec-key-salt>" + authoredUser.getToken();
        String serviceKey = DigestUtils.md5Hex(key);
        return org.apache.commons.lang.StringUtils.equals(secKey, serviceKey);
    }

}
