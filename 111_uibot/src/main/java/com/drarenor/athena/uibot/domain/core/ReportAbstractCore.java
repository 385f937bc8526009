/*
 * Base for report operation cores: a subclass's cover builds a new core from an AFCOperationDTO,
 * and execute runs that core against MongoDB through a template chosen by oper and modular.
 * getReportTemplate binds the template to the calling core. getReportCore creates sibling cores
 * and copies this core's service fields into them, because cover sets only request fields. Shared
 * helpers compute a status code, read platform config through the ATMC service, cache tenant role
 * checks in Redis, pick a maintenance data source, collect a classify subtree and post release
 * requests to a remote endpoint.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.uibot.dao.ReportMongoDBMapper;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.ReportDataFactory;
import com.drarenor.athena.uibot.domain.ReportDataOperEnum;
import com.drarenor.athena.uibot.domain.ReportReleaseDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultQueryDTO;
import com.drarenor.athena.uibot.domain.maintain.AFCMaintainDataSource;
import com.drarenor.athena.uibot.domain.po.ReportMongoModelCClassifyPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.service.ReportDesignParamsService;
import com.drarenor.athena.uibot.service.ReportSynCore;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.util.ExceptionMessageUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * 报表操作抽象核心: 由 modular/oper 选出具体核心, cover 请求, execute 执行
 */
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public abstract class ReportAbstractCore {

    /**
     * Prefix of the Redis key that caches the tenant role result; the tenant id follows it.
     */
    private static final String REPORT_EXCEL_ISSYSROLE = "uibot:cache:afc:";
    /**
     * Prefix that is joined with a category code and matched against each data source's
     * maintainKey().
     */
    private static final String MAINTAIN_KEY = "MAINTAIN_KEY_";
    private static final String MAINTAIN_CONFIG = "afcMaintainConfig";

    protected String modular;
    protected String oper;
    protected boolean isSyn;
    protected String createUser;
    protected String updateUser;
    protected LocalDateTime createDate;
    protected LocalDateTime modifyDate;
    protected String applyCode;
    protected AuthoredUser authoredUser;

    /**
     * These service fields carry no injection annotation. getReportCore copies them into each core
     * it creates, and a core built by cover alone has them null.
     */
    protected ReportMongoDBMapper reportMongoDBMapper;
    protected ExceptionMessageUtils exceptionMessageUtils;
    protected EnvProperties envProperties;
    protected RestTemplate restTemplate;
    protected ReportSynCore reportSynCore;
    protected ThemeMapService themeMapService;
    protected AtmcService atmcService;
    protected StringRedisTemplate stringRedisTemplate;
    protected List<AFCMaintainDataSource> maintainDataSources;
    protected ReportDesignParamsService reportDesignParamsService;

    public abstract ReportAbstractCore cover(AFCOperationDTO afcOperationDTO);

    public abstract ReportDataReturnVO execute();

    public abstract ReportMongoPO getMongoPO();

    public ReportMongoDBTemplate getReportTemplate(String oper, String modular) {
        // Binding this core gives the template access to the calling core's fields; subclasses
        // pass getQuery only a mode string.
        ReportMongoDBTemplate reportMongoDBTemplate = ReportDataOperEnum.getTemplate(oper, modular);
        reportMongoDBTemplate.setReportAbstractCore(this);
        return reportMongoDBTemplate;
    }

    /**
     * 取得另一个核心, 以当前核心的依赖执行
     */
    public ReportAbstractCore getReportCore(String modular, String oper, AFCOperationDTO afcOperationDTO) {
        // cover returns a fresh builder-made core without services, so the setter calls below must
        // follow it before the core is executed.
        ReportAbstractCore core = new ReportDataFactory().getReportCore(oper, modular).cover(afcOperationDTO);
        core.setReportMongoDBMapper(reportMongoDBMapper);
        core.setExceptionMessageUtils(exceptionMessageUtils);
        core.setEnvProperties(envProperties);
        core.setRestTemplate(restTemplate);
        core.setReportSynCore(reportSynCore);
        core.setThemeMapService(themeMapService);
        core.setAtmcService(atmcService);
        core.setStringRedisTemplate(stringRedisTemplate);
        core.setMaintainDataSources(maintainDataSources);
        core.setReportDesignParamsService(reportDesignParamsService);
        return core;
    }

    public Map<String, Object> coverPO(List<ReportMongoPO> poList, String key) {
        Map<String, Object> operValueMap = Maps.newHashMap();
        // Serializing to JSON and back turns the PO objects into a plain list of maps, stored
        // under the given key.
        operValueMap.put(key, JsonUtils.jsonToObject(JsonUtils.objectToString(poList), List.class));
        return operValueMap;
    }

    /**
     * 状态: 1 本地新建, 2 发布后本地修改, 3 已发布
     */
    public String geStatus(boolean isUpdate, Object status, String type) {
        // Example: type "env" gives "3" whatever the other arguments are. isUpdate true with
        // status "3" gives "2". A null status or status "1" gives "1".
        if (StringUtils.pathEquals("env", type)) {
            return "3";
        }
        if (isUpdate && status != null && !StringUtils.pathEquals("1", status.toString())) {
            return "2";
        }
        return "1";
    }

    /**
     * 维护数据源配置: 0 云端, 1 接口, 2 接口+云端
     */
    public Object getMaintainConfig(String configCode) {
        String code = StringUtils.hasText(configCode) ? configCode : MAINTAIN_CONFIG;
        List<Map<String, Object>> configList = atmcService.getConfig(Lists.newArrayList(code));
        // An empty config list or a blank value falls back to "0", the cloud source.
        if (CollectionUtils.isEmpty(configList) || !StringUtils.hasText(MapUtils.getString(configList.get(0), "value"))) {
            return "0";
        }
        return MapUtils.getString(configList.get(0), "value");
    }

    /**
     * 发布方式: 1 同步到发布环境, 0 只更新本地状态
     */
    public String getReleaseWay() {
        return StringUtils.hasText(envProperties.getAfcReleaseUri()) ? "1" : "0";
    }

    public boolean isTenantRole(String tenantId) {
        if (!StringUtils.hasText(tenantId)) {
            return false;
        }
        String key = REPORT_EXCEL_ISSYSROLE + tenantId;
        String result = stringRedisTemplate.opsForValue().get(key);
        if (StringUtils.hasText(result)) {
            return StringUtils.pathEquals("1", result);
        }
        List<Map<String, Object>> configList = atmcService.getConfig(Lists.newArrayList("afcSystemUser"));
        if (CollectionUtils.isEmpty(configList)) {
            // Nothing is cached in this branch, so a missing config is requested again on the next
            // call.
            return false;
        }
        String tenantIds = MapUtils.getString(configList.get(0), "value", "");
        // The config value is a comma-separated tenant list compared without trimming. For
        // "t1,t2", tenant "t2" matches, but for "t1, t2" it does not.
        boolean isSys = Arrays.stream(tenantIds.split(",")).anyMatch(tenant -> StringUtils.pathEquals(tenantId, tenant));
        // The answer is cached as "1" or "0" for ten minutes, so config changes take effect only
        // after the entry expires.
        stringRedisTemplate.opsForValue().set(key, isSys ? "1" : "0", 10, TimeUnit.MINUTES);
        return isSys;
    }

    public ExcelResultDTO maintainDataSource(ExcelResultQueryDTO excelResultQueryDTO) {
        // A blank category falls back to the configured maintenance mode; for example, "2" gives
        // the key MAINTAIN_KEY_2.
        String category = StringUtils.hasText(excelResultQueryDTO.getCategory())
                ? excelResultQueryDTO.getCategory() : getMaintainConfig("").toString();
        AFCMaintainDataSource dataSource = maintainDataSources.stream()
                .filter(source -> StringUtils.pathEquals(MAINTAIN_KEY + category, source.maintainKey()))
                .findFirst()
                .orElseGet(() -> maintainDataSources.stream()
                        .filter(source -> StringUtils.pathEquals(MAINTAIN_KEY + "0", source.maintainKey()))
                        .findFirst().get());
        return dataSource.maintainData(excelResultQueryDTO, reportMongoDBMapper);
    }

    /**
     * 取出节点及其全部下级分类
     */
    public List<ReportMongoModelCClassifyPO> recursionClassifyInfo(List<ReportMongoModelCClassifyPO> classifyList,
                                                                    String nodeId, List<ReportMongoModelCClassifyPO> resultList) {
        List<ReportMongoModelCClassifyPO> result = resultList == null ? Lists.newArrayList() : resultList;
        // The node itself is added first. Then each child whose parentCode equals this node id is
        // walked depth-first into the same list. For A, B under A, and C under B, the result is
        // [A, B, C]. The data must not contain a parent cycle, or the recursion does not end.
        classifyList.stream().filter(po -> Objects.equals(nodeId, po.getNodeId())).forEach(result::add);
        classifyList.stream().filter(po -> Objects.equals(nodeId, po.getParentCode()))
                .forEach(child -> recursionClassifyInfo(classifyList, child.getNodeId(), result));
        return result;
    }

    /**
     * 将发布请求同步到发布环境 (afc.releaseUri)
     */
    public ReportDataReturnSaveVO synReportData(List<AFCOperationDTO> afcList) {
        ReportDataReturnSaveVO vo = new ReportDataReturnSaveVO();
        ReportReleaseDTO releaseDTO = new ReportReleaseDTO();
        // The key is the MD5 hex of a fixed prefix plus today's date, so its value changes each
        // calendar day.
        releaseDTO.setSecKey(DigestUtils.md5Hex("<report-sec-key-salt>" + TimeUtils.format(new Date(), "yyyy-MM-dd")));
        releaseDTO.setAfcOperationDTOList(afcList);
        try {
            Map<String, Object> response = restTemplate.postForObject(envProperties.getAfcReleaseUri(), releaseDTO, Map.class);
            // The reply is read from its "response" map. If that map is missing, MapUtils defaults
            // give result false and a null message.
            Map<String, Object> data = (Map<String, Object>) MapUtils.getMap(response, "response");
            vo.setResult(MapUtils.getBooleanValue(data, "result"));
            vo.setMessage(MapUtils.getString(data, "message"));
        } catch (Exception e) {
            // Any exception from the call or from reading the reply becomes result false with the
            // exception message.
            vo.setResult(false);
            vo.setMessage(e.getMessage());
        }
        return vo;
    }
}
