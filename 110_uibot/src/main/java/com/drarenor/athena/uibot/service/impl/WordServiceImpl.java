/*
 * Generates a downloadable text file of Mongo insert statements from the capability tables, one
 * hidden rule per activity and distinct condition. exportRuleCondition groups every word
 * capability by capability code and builds a condition string per code from tenant, product and
 * public-capability rows. It then collects WordCondition entries per activity id, taking
 * activities either from spreadsheet tags or from a DAO lookup by word. export walks that activity
 * map. For each activity, exportPerTask groups the words by condition, picks one word as schema
 * and the rest as linkage schemas, and fills SQL_FORMAT. exportRuleConditionV2 only parses an
 * uploaded sheet into tags before delegating.
 */
package com.drarenor.athena.uibot.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.poi.excel.ExcelReader;
import cn.hutool.poi.excel.ExcelUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.uibot.dao.WordTaskMetadataDao;
import com.drarenor.athena.uibot.dao.WordTaskTagDao;
import com.drarenor.athena.uibot.domain.word.BaseEntity;
import com.drarenor.athena.uibot.domain.word.ProductCapability;
import com.drarenor.athena.uibot.domain.word.SysCapability;
import com.drarenor.athena.uibot.domain.word.TenantCapability;
import com.drarenor.athena.uibot.domain.word.WordCapability;
import com.drarenor.athena.uibot.domain.word.WordTaskTag;
import com.drarenor.athena.uibot.mapper.ProductCapabilityMapper;
import com.drarenor.athena.uibot.mapper.SysCapabilityMapper;
import com.drarenor.athena.uibot.mapper.TenantCapabilityMapper;
import com.drarenor.athena.uibot.mapper.WordCapabilityMapper;
import com.drarenor.athena.uibot.service.WordService;
import com.drarenor.athena.uibot.util.PropertyPlaceholderUtil;
import com.google.common.collect.Lists;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.SneakyThrows;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class WordServiceImpl implements WordService {

    private static final Logger log = LoggerFactory.getLogger(WordServiceImpl.class);

    @Resource
    private WordCapabilityMapper wordCapabilityMapper;

    @Resource
    private TenantCapabilityMapper tenantCapabilityMapper;

    @Resource
    private ProductCapabilityMapper productCapabilityMapper;

    @Resource
    private SysCapabilityMapper sysCapabilityMapper;

    @Resource
    private WordTaskTagDao wordTaskTagDao;

    @Resource
    private WordTaskMetadataDao wordTaskMetadataDao;


    /**
     * mongo sql模版
     */
    public static final String SQL_FORMAT = "db.getCollection(\"rules\").insert( {\n" +
            "  \"domain\": \"${domain}\",\n" +
            "  \"domainId\": \"${activityId}\",\n" +
            "  \"version\": \"1.0\",\n" +
            "  \"application\": \"${application}\",\n" +
            "  \"key\": \"${activityId}_uibot_auto_${index}\",\n" +
            "  \"content\": {\n" +
            "      \"key\": \"hidden\",\n" +
            "      \"schema\": \"${schema}\",\n" +
            "      \"linkageSchemas\": ${linkageSchemas},\n" +
            "      \"path\": \"\",\n" +
            "      \"trigger\": {\n" +
            "          \"condition\": \"${condition}\",\n" +
            "          \"type\": \"sync\",\n" +
            "          \"point\": \"default\"\n" +
            "      }\n" +
            "  }\n" +
            "});\n";


    /**
     * 格式化的实体类
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class WordCondition{
        /**
         * application and domain are filled only for entries built from spreadsheet tags;
         * exportPerTask checks whether application is non-empty to choose between sheet values and
         * DAO lookups.
         */
        private String word;
        private String condition;
        private String domain;
        private String application;
        private String activityId;
    }


    @SneakyThrows
    @Override
    public void exportRuleCondition(HttpServletResponse response) {
        // A null tag list makes exportRuleCondition look up activity ids per word through the tag
        // DAO instead of using sheet rows.
        exportRuleCondition(response ,null);
    }

    @SneakyThrows
    @Override
    public void exportRuleConditionV2(MultipartFile excel, HttpServletResponse response) {
        InputStream inputStream = excel.getInputStream();
        ExcelReader reader = ExcelUtil.getReader(inputStream);
        int rowCount = reader.getRowCount();
        List<WordTaskTag> wordTaskTagList = Lists.newArrayList();
        // Row 0 is skipped as a header, and rows with fewer than four cells are ignored. Each word
        // in the fourth cell becomes its own tag, so words "a,b" yield two tags sharing the row's
        // other three values.
        for (int i = 1; i < rowCount; i++) {
            List<Object> row = reader.readRow(i);
            if(CollectionUtils.isEmpty(row) || row.size() < 4){
                continue;
            }
            String application = (String)row.get(0);//应用
            String domain = (String)row.get(1);//领域
            String activityId = (String)row.get(2);//活动
            String words = (String)row.get(3);//单词，多个时用逗号分隔
            List<String> wordList = StrUtil.split(words , ",");
            for(String wordCode : wordList){
                WordTaskTag wordTaskTag = new WordTaskTag();
                wordTaskTag.setApplication(application);
                wordTaskTag.setActivityId(activityId);
                wordTaskTag.setDomain(domain);
                wordTaskTag.setWordCode(wordCode);
                wordTaskTagList.add(wordTaskTag);
            }
        }
        // If no row qualifies, the list is empty and the called method falls back to DAO lookups,
        // as if no file had been given.
        exportRuleCondition(response , wordTaskTagList);
    }

    @SneakyThrows
    public void exportRuleCondition(HttpServletResponse response ,List<WordTaskTag> wordTaskTagList) {
        // The attachment header is set before the output stream is obtained and written, so the
        // download name reaches the client.
        response.addHeader("Content-Disposition", "attachment;filename=hiddenRule.txt");
        ServletOutputStream outputStream = response.getOutputStream();
        List<WordCapability> wordCapabilities = wordCapabilityMapper.selectList(null);

        // 聚合同一功能的所有单词
        Map<String, List<WordCapability>> scCodeMap = wordCapabilities.stream()
                .collect(Collectors.groupingBy(WordCapability::getScCode));

        // Maps activity id to its WordCondition entries. Each key is created by putIfAbsent
        // immediately followed by an add, so no list is ever empty; exportPerTask relies on this
        // when it reads element 0.
        Map<String, List<WordCondition>> taskMap = new HashMap<>();

        for (Map.Entry<String, List<WordCapability>> scCodeEntry : scCodeMap.entrySet()) {
            String scCode = scCodeEntry.getKey();
            List<WordCapability> list = scCodeEntry.getValue();
            List<String> schemas = list.stream().map(WordCapability::getWordCode)
                    .distinct().collect(Collectors.toList());

            List<String> conditionList = Lists.newArrayList();
            // 租户能力条件
            Set<String> tenantIdSet = tenantCapabilityMapper.selectList(Wrappers.lambdaQuery(TenantCapability.class)
                    .eq(TenantCapability::getScCode, scCode)).stream()
                    .filter(ele -> ele.getStatus().longValue() == 0).map(TenantCapability::getTenantId)
                    .collect(Collectors.toSet());
            // Only tenant rows with status 0 count. With tenants t1 and t2 this part becomes T !==
            // 't1' && T !== 't2', in set order; an empty set adds no part.
            if (!tenantIdSet.isEmpty()) {
                List<String> tenantConditionList = Lists.newArrayList();
                tenantIdSet.forEach(tenantId -> tenantConditionList.add(StrUtil.format("T !== '{}'", tenantId)));
                conditionList.add(StrUtil.join(" && ", tenantConditionList));
            }
            // HEADLESS_ABILITY is one alternative of every capability that is not public, placed
            // between the tenant and product parts.
            conditionList.add("HEADLESS_ABILITY");

            // 产品能力条件
            Set<String> produceIdSet = productCapabilityMapper.selectList(Wrappers.lambdaQuery(ProductCapability.class)
                    .eq(ProductCapability::getScCode, scCode)).stream()
                    .map(ProductCapability::getObjectValue).collect(Collectors.toSet());
            // Product ids are joined the same way, for example P_A.indexOf('p1') == -1 &&
            // P_A.indexOf('p2') == -1, and no part is added when there are none.
            if (!produceIdSet.isEmpty()) {
                List<String> productConditionList = Lists.newArrayList();
                produceIdSet.forEach(productId -> productConditionList.add(StrUtil.format("P_A.indexOf('{}') == -1", productId)));
                conditionList.add(StrUtil.join(" && ", productConditionList));
            }

            // 该功能是否是公有功能
            boolean existPublicCapability = sysCapabilityMapper.exists(Wrappers.lambdaQuery(SysCapability.class)
                    .eq(SysCapability::getCode, scCode)
                    .eq(BaseEntity::getStatus, 1));
            if(existPublicCapability){
                // A capability that is public with status 1 is hidden for no one: its condition is
                // the literal false alone.
                conditionList.clear();
                conditionList.add(StrUtil.format("false"));
            }

            // Example: tenant t1 and product p1 with no public row give T !== 't1' ||
            // HEADLESS_ABILITY || P_A.indexOf('p1') == -1; with neither tenants nor products the
            // condition is HEADLESS_ABILITY alone.
            String condition = StrUtil.join(" || ", conditionList);
            for (String word : schemas) {
                // A non-empty tag list means sheet mode: only tags whose word code equals this
                // word are used, and their domain and application are copied. A null or empty list
                // uses the DAO's activity ids for the word and leaves those fields unset.
                if(CollectionUtils.isNotEmpty(wordTaskTagList)){
                    List<WordTaskTag> wordTaskTagListInner = wordTaskTagList.stream().filter(ele -> word.equals(ele.getWordCode())).collect(Collectors.toList());
                    for(WordTaskTag wordTaskTag : wordTaskTagListInner){
                        taskMap.putIfAbsent(wordTaskTag.getActivityId(), Lists.newArrayList());
                        taskMap.get(wordTaskTag.getActivityId()).add(WordCondition.builder().word(word).condition(condition).activityId(wordTaskTag.getActivityId())
                                .domain(wordTaskTag.getDomain()).application(wordTaskTag.getApplication()).build());
                    }
                }else{
                    List<String> activityIdList = wordTaskTagDao.queryActivityIdByWord(word);
                    for(String activityId : activityIdList){
                        taskMap.putIfAbsent(activityId, Lists.newArrayList());
                        taskMap.get(activityId).add(WordCondition.builder().word(word).condition(condition).build());
                    }
                }
            }
        }

        export(taskMap, outputStream);
    }

    /**
     * Each activity is exported in its own try block, so a failure is logged and the loop moves
     * on; rules already written stay in the stream.
     */
    private void export(Map<String, List<WordCondition>> taskMap, ServletOutputStream outputStream) {
        AtomicInteger count = new AtomicInteger();
        for (Map.Entry<String, List<WordCondition>> task : taskMap.entrySet()) {
            try {
                log.info("=== Export begin, activityId: {}", task.getKey());
                exportPerTask(task, outputStream, count);
            } catch (Exception e) {
                log.error("export error", e);
            }
        }
        // The stream is closed only after every activity has been handled, which ends the
        // download; count holds the number of rules written across all activities.
        IoUtil.close(outputStream);
        System.out.println("Rule total count: "+ count);
    }

    @SneakyThrows
    public void exportPerTask(Map.Entry<String, List<WordCondition>> task, ServletOutputStream outputStream, AtomicInteger count) {
        String activityId = task.getKey();
        List<WordCondition> wordConditionList = task.getValue();
        // The mode is read from the first entry alone: a non-empty application means the entries
        // came from spreadsheet tags.
        boolean fromFile = StringUtils.isNotEmpty(wordConditionList.get(0).getApplication());
        // Words that share an identical condition string for this activity are merged into one
        // rule.
        Map<String, List<WordCondition>> conditionMap = wordConditionList.stream().collect(Collectors.groupingBy(WordCondition::getCondition));
        AtomicInteger index = new AtomicInteger();
        for (Map.Entry<String, List<WordCondition>> conditionEntry : conditionMap.entrySet()) {
            String condition = conditionEntry.getKey();
            Set<String> wordSet = conditionEntry.getValue().stream().map(WordCondition::getWord).collect(Collectors.toSet());
            if(!fromFile){
                // In DAO mode only words also listed in the activity's metadata are kept, so {a,b}
                // against [b,c] leaves {b}; an empty intersection skips this condition.
                List<String> wordList = wordTaskMetadataDao.queryWordList(activityId);
                wordSet = CollUtil.intersectionDistinct(wordList, wordSet);
            }
            // 取第一个单词作为schema
            String firstWord = CollUtil.getFirst(wordSet);
            if (firstWord == null) {
                continue;
            }
            CollUtil.removeAny(wordSet, firstWord);
            // 其他单词作为linkageSchemas
            StringBuilder linkageSchemas = new StringBuilder("[");
            for (String linkWord : wordSet) {
                linkageSchemas.append("\"" + linkWord + "\",");
            }
            // 去掉末尾多余的逗号
            if(!wordSet.isEmpty()){
                linkageSchemas.deleteCharAt(linkageSchemas.length() - 1);
            }
            linkageSchemas.append("]");

            String application;
            String domain;
            // Sheet mode takes application and domain from the group's first entry; DAO mode looks
            // up the application by activity id and fixes domain to Activity.
            if(fromFile){
                application = conditionEntry.getValue().get(0).getApplication();
                domain = conditionEntry.getValue().get(0).getDomain();
            }else {
                application = wordTaskTagDao.queryApplication(activityId);
                domain = "Activity";
            }

            Map<String, Object> replacementValues = new HashMap<>();
            replacementValues.put("activityId", activityId);
            replacementValues.put("condition", condition);
            replacementValues.put("schema", firstWord);
            replacementValues.put("linkageSchemas", linkageSchemas);
            // index starts at 0 for each activity and rises once per written rule, so keys such as
            // activityId_uibot_auto_0 and activityId_uibot_auto_1 stay distinct within that
            // activity.
            replacementValues.put("index", index.getAndIncrement());
            replacementValues.put("application", application);
            replacementValues.put("domain", domain);
            // The template places linkageSchemas without quotes, so the bracketed list is inserted
            // as a JSON array, while the other values land inside quoted strings.
            String msg = PropertyPlaceholderUtil.resolve(SQL_FORMAT, replacementValues);
            IOUtils.write(msg, outputStream, Charset.defaultCharset());

            count.incrementAndGet();

        }
    }
}
