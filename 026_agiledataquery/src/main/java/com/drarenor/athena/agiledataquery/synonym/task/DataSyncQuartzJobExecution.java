/*
 * Synchronizes a tenant's proper nouns and their synonyms from up to three sources and saves them
 * through SynonymService. doExecute logs in for the job's tenant and installs a user in
 * AthenaUserLocal. Depending on which job fields are filled, it pages through model-center data,
 * pages through on-premises SQL results fetched through dcdpinteract, and loads company names from
 * EOC. Each page goes to dataProcess, which groups rows into Synonym objects, saves them and keeps
 * a deduplicated list of proper nouns whose save succeeded. Every source that runs overwrites the
 * job's size and executeResult, so the last one to run decides what the inherited after method
 * records.
 */
package com.drarenor.athena.agiledataquery.synonym.task;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.clients.IamService;
import com.drarenor.athena.agiledataquery.synonym.dao.SynonymRest;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.po.OnPremAppData;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.vo.AppInfoVo;
import com.drarenor.athena.agiledataquery.synonym.dataSync.service.SyncAppInfoService;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUser;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.synonym.domain.JobEntity;
import com.drarenor.athena.agiledataquery.synonym.domain.Synonym;
import com.drarenor.athena.agiledataquery.synonym.http.DcdpinteractApiHelper;
import com.drarenor.athena.agiledataquery.synonym.http.EocServiceHelper;
import com.drarenor.athena.agiledataquery.synonym.http.ModelCenterApiHelper;
import com.drarenor.athena.agiledataquery.synonym.service.SynonymService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 同义词同步任务执行
 */
@Component
public class DataSyncQuartzJobExecution extends AbstractQuartzJob {

    private static final Logger log = LoggerFactory.getLogger(DataSyncQuartzJobExecution.class);

    @Autowired
    private DcdpinteractApiHelper dcdpinteractApiHelper;

    @Autowired
    private ModelCenterApiHelper modelCenterApiHelper;

    @Autowired
    private SynonymService synonymService;

    @Autowired
    private IamService iamService;

    @Autowired
    private EocServiceHelper eocServiceHelper;

    @Autowired
    private SyncAppInfoService syncAppInfoService;

    @Autowired
    private SynonymRest synonymRest;

    /**
     * Paging templates per product code, filled in order by StrUtil.format. The "SELECT" templates
     * wrap the query and filter on an rn column, so the select SQL for those products must return
     * rn. The " ORDER BY" templates are appended to the query. Codes that are not listed fall back
     * to "DEFAULT".
     */
    private static final Map<String, String> dbMap = new HashMap<>();

    static {
        dbMap.put("TOPGP", "SELECT * FROM ({}) A WHERE rn >= {} AND rn < {}");
        dbMap.put("T100", "SELECT * FROM ({}) A WHERE rn >= {} AND rn < {}");
        dbMap.put("WF", " ORDER BY 1 OFFSET {} ROWS FETCH NEXT {} ROWS ONLY");
        dbMap.put("E10", " ORDER BY 1 OFFSET {} ROWS FETCH NEXT {} ROWS ONLY");
        dbMap.put("DEFAULT", " ORDER BY 1 OFFSET {} ROWS FETCH NEXT {} ROWS ONLY");
    }

    @Override
    protected void doExecute(JobExecutionContext context, JobEntity sysJob) throws Exception {
        // A user stored under "TASK_USER" takes precedence; otherwise a minimal zh_CN user is
        // built from the tenant and the login token.
        Object user = context.getMergedJobDataMap().get("TASK_USER");
        Object login = iamService.login(sysJob.getTenantId());
        JSONObject parse = JSON.parseObject(JSON.toJSONString(login));
        String token = null;
        Long tenantSid = null;
        // token and tenantSid stay null unless the login response names the job's tenant.
        if (StringUtils.equals(sysJob.getTenantId(), parse.getString("tenantId"))) {
            token = parse.getString("token");
            tenantSid = parse.getLong("tenantSid");
            log.info("任务执行-登录接口已返回token");
        }
        if (Objects.isNull(user)) {
            AthenaUser user1 = AthenaUser.builder().build();
            user1.setTenantId(sysJob.getTenantId());
            user1.setLocale("zh_CN");
            user1.setToken(token);
            user = user1;
        }
        AthenaUserLocal.setUser((AthenaUser) user);

        String total = sysJob.getTotalQuerySchema();
        String select = sysJob.getSelectQuerySchema();
        if (StringUtils.isNotEmpty(total) && StringUtils.isNotEmpty(select)) {
            log.info("调模型中心获取数据");
            log.info("totalQuerySchema:{}", total);
            JSONObject dataByModel = modelCenterApiHelper.getDataByModel(JSONObject.parseObject(total), token, tenantSid, sysJob.getUserEmail());
            // The total schema is used only to get the row count; rows are then fetched with the
            // select schema.
            Long totalNum = dataByModel.getLong("total");
            if (Objects.isNull(totalNum) || totalNum <= 0) {
                log.info("调模型中心没查询到数据!");
            } else {
                List<String> properNounTotal = new ArrayList<>();
                // 每批次1000条
                long batchSize = 1000;
                // Example: a total of 2500 gives 3 pages (rows 1–1000, 1001–2000, 2001–2500). A
                // total of 2000 also gives 3 pages, and the third comes back empty and is only
                // logged.
                long batch = totalNum / batchSize + 1;
                JSONObject select1 = JSONObject.parseObject(select);

                // Existing synonyms are loaded once per source and passed to every batchSave call
                // for that source.
                List<Synonym> synonymsInDb = synonymRest.findList(sysJob.getTenantId(), new ArrayList<>());

                for (long i = 0; i < batch; i++) {
                    // The select schema must already contain a "page" object; the same object is
                    // updated in place each time, and pageNo starts at 1.
                    JSONObject page = select1.getJSONObject("page");
                    page.put("pageSize", batchSize);
                    page.put("pageNo", (i + 1));
                    select1.put("page", page);
                    log.info("selectQuerySchema:{}", select1);
                    JSONObject dataByModel1 = modelCenterApiHelper.getDataByModel(select1, token, tenantSid, sysJob.getUserEmail());
                    JSONArray list = dataByModel1.getJSONArray("data");
                    if (CollectionUtils.isEmpty(list)) {
                        log.info("调模型中心没查询到数据1");
                    } else {
                        dataProcess(list, sysJob, user, properNounTotal, synonymsInDb);
                    }
                }
                // properNounTotal holds only distinct names whose save succeeded, so size is that
                // count and the result is true when at least one name was saved.
                sysJob.setSize(properNounTotal.size());
                sysJob.setExecuteResult(properNounTotal.size() > 0);
            }
        }
        String totalSql = sysJob.getTotalSql();
        String selectSql = sysJob.getSelectSql();
        if (StringUtils.isNotEmpty(totalSql) && StringUtils.isNotEmpty(selectSql)) {
            log.info("调地端获取数据");
            AppInfoVo localAppInfo = syncAppInfoService.getLocalAppInfo(sysJob.getTenantId(), false);
            log.info("onPremDataSync.localAppInfo:{}", localAppInfo);
            List<OnPremAppData> onPremAppDataList = localAppInfo.getOnPremAppDataList();
            List<String> properNounTotal = new ArrayList<>();
            // With no registered on-prem app data, the SQL runs once without database or instance
            // info. Otherwise it runs once for each entry whose chatBIProductCode matches the
            // job's product code, and all runs share properNounTotal so that a name seen on
            // several instances counts once. If entries exist but none match, nothing is queried
            // and size is set to 0.
            if (CollectionUtils.isEmpty(onPremAppDataList)) {
                onPremDataSync(totalSql, selectSql, token, sysJob, user, null, properNounTotal);
            } else {
                List<OnPremAppData> collect = onPremAppDataList.stream().filter(e -> StringUtils.equals(e.getChatBIProductCode(), sysJob.getProductCode())).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(collect)) {
                    for (OnPremAppData data : collect) {
                        onPremDataSync(totalSql, selectSql, token, sysJob, user, data, properNounTotal);
                    }
                }
            }
            sysJob.setSize(properNounTotal.size());
            sysJob.setExecuteResult(properNounTotal.size() > 0);
        }
        // The company-name source is checked independently of the two SQL-style sources above.
        if (StringUtils.equals(sysJob.getEntityType(), "公司名称")) {
            JSONObject data = eocServiceHelper.getCompanyInfos(token);
            if (Objects.nonNull(data)) {
                List<String> properNounTotal = new ArrayList<>();
                JSONArray companyInfos = data.getJSONArray("list");
                if (CollectionUtils.isEmpty(companyInfos)) {
                    log.info("调eoc没查询到租户的公司数据，租户id:{}", sysJob.getTenantId());
                    // Returning here leaves size and executeResult as an earlier branch set them,
                    // or unset if no earlier branch ran.
                    return;
                }
                List<Synonym> synonymsInDb = synonymRest.findList(sysJob.getTenantId(), new ArrayList<>());
                // The configured proper-noun field is overwritten so that dataProcess reads each
                // company's "name" value.
                sysJob.setProperNoun("name");
                dataProcess(companyInfos, sysJob, user, properNounTotal, synonymsInDb);
                sysJob.setSize(properNounTotal.size());
                sysJob.setExecuteResult(properNounTotal.size() > 0);
            }
        }

    }

    /**
     * 地端数据同步
     *
     * @param totalSql
     * @param selectSql
     * @param token
     * @param sysJob
     * @param user
     * @param data
     * @param properNounTotal
     * @throws IOException
     */
    private void onPremDataSync(String totalSql, String selectSql, String token, JobEntity sysJob, Object user, OnPremAppData data, List<String> properNounTotal) throws IOException {
        // Asks dcdpinteract for the row count, then fetches rows 1000 at a time with
        // product-specific paging SQL and passes each non-empty page to dataProcess. Semicolons
        // are removed because the paging text is wrapped around the SQL or appended to it.
        JSONObject body = new JSONObject();
        body.put("totalSQL", totalSql.replace(";", ""));
        if (Objects.nonNull(data)) {
            body.put("chatBIDbName", data.getChatBIDbName());
            body.put("chatBIInstanceInfo", data.getChatBIInstanceInfo());
        }
        // The count request sends a trivial probe query in selectSQL instead of the real select.
        body.put("selectSQL", getTestSql(sysJob.getProductCode()));
        log.info("onPremDataSync.totalSqlBody:{}", body);
        JSONObject detail = dcdpinteractApiHelper.getDataBySql(body, token);
        String total1 = detail.getString("total");
        // An empty total or "0" skips paging. A non-numeric total makes Long.parseLong throw,
        // which ends the job through the catch in execute.
        if (StringUtils.isEmpty(total1) || "0".equals(total1)) {
            log.info("调地端没查询到数据");
        } else {
            List<Synonym> synonymsInDb = synonymRest.findList(sysJob.getTenantId(), new ArrayList<>());
            Long t = Long.parseLong(total1);
            // 每批次1000条
            long batchSize = 1000;
            long batch = t / batchSize + 1;
            String selSql = selectSql.replace(";", "");
            for (long i = 0; i < batch; i++) {
                String sql = dbMap.get(sysJob.getProductCode());
                if (StringUtils.isEmpty(sql)) {
                    sql = dbMap.get("DEFAULT");
                }
                String select = "";
                // Example for i = 1: TOPGP gives "SELECT * FROM (sel) A WHERE rn >= 1000 AND rn <
                // 2000", while E10 gives "sel ORDER BY 1 OFFSET 1000 ROWS FETCH NEXT 1000 ROWS
                // ONLY". With i = 0 the rn window is 0 to 999.
                if (sql.startsWith("SELECT")) {
                    select = StrUtil.format(sql, selSql, i * batchSize, i * batchSize + batchSize);
                } else if (sql.startsWith(" ORDER")) {
                    select = selSql + StrUtil.format(sql, i * batchSize, batchSize);
                }

                JSONObject reqBody = new JSONObject();
                reqBody.put("selectSQL", select);
                reqBody.put("totalSQL", totalSql);
                if (Objects.nonNull(data)) {
                    reqBody.put("chatBIDbName", data.getChatBIDbName());
                    reqBody.put("chatBIInstanceInfo", data.getChatBIInstanceInfo());
                }
                log.info("onPremDataSync.selectSqlBody:{}", reqBody);
                JSONObject detail1 = dcdpinteractApiHelper.getDataBySql(reqBody, token);
                JSONArray list = detail1.getJSONArray("list");

                if (CollectionUtils.isEmpty(list)) {
                    log.info("调地端没查询到数据1");
                } else {
                    dataProcess(list, sysJob, user, properNounTotal, synonymsInDb);
                }
            }
        }
    }

    /**
     * 按产品取得总数查询时使用的测试sql
     *
     * @param productCode
     * @return
     */
    private String getTestSql(String productCode) {
        // Products whose paging template starts with SELECT (TOPGP, T100) get "select 1 from
        // dual"; all other products, including unknown codes, get "select 1 as test".
        String sql = dbMap.get(productCode);
        if (StringUtils.isEmpty(sql)) {
            sql = dbMap.get("DEFAULT");
        }
        String select = "";
        if (sql.startsWith("SELECT")) {
            select = "select 1 from dual";
        } else {
            select = "select 1 as test";
        }
        return select;
    }

    /**
     * 将查询到的专有名词数据，给同义词，然后保存
     *
     * @param list
     * @param sysJob
     * @param user
     * @param properNounTotal
     * @throws IOException
     */
    private void dataProcess(JSONArray list, JobEntity sysJob, Object user, List<String> properNounTotal, List<Synonym> synonyms) throws IOException {
        // Groups one page of rows by the value in the job's proper-noun field, collects the
        // distinct synonym values for each noun, saves the result and updates the shared running
        // list. synonymMap is local, so merging happens only within one page; a noun that
        // reappears on a later page is saved again from that page's rows.
        Map<String, Synonym> synonymMap = new HashMap<>();
        List<String> local = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            JSONObject o = JSONObject.parseObject(JSON.toJSONString(list.get(j)), JSONObject.class);
            String properNoun = o.getString(sysJob.getProperNoun());
            if (synonymMap.containsKey(properNoun)) {
                Synonym syno = synonymMap.get(properNoun);
                if (StringUtils.isNotEmpty(sysJob.getSynonym())) {
                    String synoStr = o.getString(sysJob.getSynonym());
                    List<String> zhCn = syno.getZh_CN();

                    // Example: rows (A, x), (A, y), (A, x) give A → [x, y].
                    if (!zhCn.contains(synoStr)) {
                        zhCn.add(synoStr);
                    }
                }
            } else {
                Synonym synonym = new Synonym();
                synonym.setEntityTypeName(sysJob.getEntityType());
                synonym.setTenantId(sysJob.getTenantId());
                synonym.setProperNoun(o.getString(sysJob.getProperNoun()));
                // When no synonym field is configured, zh_CN stays unset and only the proper noun
                // is saved.
                if (StringUtils.isNotEmpty(sysJob.getSynonym())) {
                    List<String> zhCns = new ArrayList<>();
                    zhCns.add(o.getString(sysJob.getSynonym()));
                    synonym.setZh_CN(zhCns);
                }
                synonymMap.put(properNoun, synonym);
            }
            //专有名词可能来源于多地查询，避免重复查询结果，做去重操作，并且最后才统计
            if (!properNounTotal.contains(properNoun)) {
                properNounTotal.add(properNoun);
                // local records the names this call counted first, so that only those can be taken
                // back if the save fails.
                local.add(properNoun);
            }
        }

        List<Synonym> synonymList = new ArrayList<>();

        if (!CollectionUtils.isEmpty(synonymMap)) {
            synonymMap.forEach((key, value) -> {
                List<String> zhCn = value.getZh_CN();
                // Example: [x, y] becomes "x/y".
                String join = StringUtils.join(zhCn, "/");
                value.setZh_CN_Str(join);
                synonymList.add(value);
            });
        }

        if (Objects.nonNull(user)) {
            // The user is installed again just before saving, so batchSave sees the job's user.
            AthenaUserLocal.setUser((AthenaUser) user);
        }
        JSONObject jsonObject = synonymService.batchSave(synonymList, sysJob.getTenantId(), synonyms);
        Boolean pushResult = jsonObject.getBoolean("pushResult");
        // A missing or false pushResult removes only the names this call added. Names first
        // counted by an earlier successful page stay counted.
        if (!Objects.nonNull(pushResult) || ! pushResult) {
            properNounTotal.removeAll(local);
        }
    }
}
