/*
 * Converts, validates and merges proper-noun synonym entries as they move between Excel rows,
 * stored Synonym records and HTTP payloads. A synonym string is a slash-separated list: split
 * turns it into a deduplicated list and list2Str joins a list back, and refresh, syncSynonym,
 * twToCn and the parse methods all rely on that pair. checkSynonymsOnList checks an imported sheet
 * against the allowed entity types and within itself, while checkSynonym compares one entry
 * against stored ones. getMap and groupSynonym cut a list into chunks, run each chunk as a task on
 * the injected thread pool and merge the results, so only they need the Spring-managed instance;
 * every other method is static. The last three methods build the request body for the clu_ie_words
 * index and its upsert or delete items.
 */
package com.drarenor.athena.agiledataquery.synonym.service.impl;

import com.alibaba.excel.EasyExcel;
import com.drarenor.athena.agiledataquery.synonym.domain.EntityType;
import com.drarenor.athena.agiledataquery.synonym.domain.ErrorSynonym;
import com.drarenor.athena.agiledataquery.synonym.domain.Synonym;
import com.drarenor.athena.agiledataquery.synonym.domain.po.CallableReturn;
import com.drarenor.athena.agiledataquery.synonym.domain.po.CheckSynonymResult;
import com.drarenor.athena.agiledataquery.synonym.domain.po.DeleteData;
import com.drarenor.athena.agiledataquery.synonym.domain.po.RHSynonymHttpVo;
import com.drarenor.athena.agiledataquery.synonym.domain.po.RhData;
import com.drarenor.athena.agiledataquery.synonym.domain.po.RhDataData;
import com.drarenor.athena.agiledataquery.synonym.domain.po.SynonymExcelVo;
import com.drarenor.athena.agiledataquery.synonym.domain.po.SynonymHttpVo;
import com.drarenor.athena.agiledataquery.synonym.domain.po.UpsertData;
import com.drarenor.athena.agiledataquery.synonym.excelConfig.CustomHeadColumnWidthStrategy;
import com.drarenor.athena.agiledataquery.synonym.excelConfig.CustomRowHightStrategy;
import com.drarenor.athena.agiledataquery.synonym.excelConfig.ExcelStyleTool;
import com.drarenor.athena.agiledataquery.synonym.thread.SynonymGroupCallable;
import com.drarenor.athena.agiledataquery.synonym.thread.SynonymMapCallable;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Registered as a bean only so the executor can be injected; the static helpers can be called
 * without an instance.
 */
@Service
public class SynonymUtil {


    private static final Logger log = LoggerFactory.getLogger(SynonymUtil.class);

    /**
     * Shared by getMap and groupSynonym; each chunk task they submit runs on this pool while the
     * calling thread waits on the futures.
     */
    @Autowired
    @Qualifier("taskExecutor")
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;


    /**
     * 检查导入的专属名词表格是否含有错误
     * @param synonyms 导入表格转换的对象集合
     * @return 错误专属名词集
     */
    public static ErrorSynonym checkSynonymsOnList(List<Synonym> synonyms,  List<EntityType> entityTypes) {
        // Without entity types the allowed-name list stays empty, so every row with a non-empty
        // type is reported as out of range. Only rows that pass are changed in place: their
        // synonym string is normalised and their list is filled. Rows that fail are copied into
        // SynonymExcelVo with a message written into the field that failed. The method returns
        // null when no row fails.
        List<String> names = new ArrayList<>();
        if(!CollectionUtils.isEmpty(entityTypes)){
            names = entityTypes.stream().map(EntityType::getEntityTypeName).collect(Collectors.toList());
      }

        List<SynonymExcelVo> errorVos = new ArrayList<>();

      Map<String,String> map = new HashMap<>();
        for (Synonym synonym : synonyms) {
          SynonymExcelVo synonymExcelVo = new SynonymExcelVo();
          String entityTypeName = synonym.getEntityTypeName();
          String properNoun = synonym.getProperNoun();
          Boolean flag = false;
            //专有名词和实体类型在同一表格内不return，全部处理结束后再return
            if(map.containsKey(entityTypeName+"_"+properNoun)){
                synonymExcelVo.setProperNoun(properNoun+"专有有名词与实体类型重复！");
                synonymExcelVo.setEntityTypeName(entityTypeName);
                flag = true;
            }else{
                map.put(entityTypeName+"_"+properNoun,null);
            }

          // Runs after the duplicate check, so an empty or unknown type message replaces the type
          // name that the duplicate branch stored.
          if(StringUtils.isEmpty(entityTypeName)) {
              synonymExcelVo.setEntityTypeName("实体类型不能为空");
              flag = true;
          }else if(!names.contains(entityTypeName)){
              synonymExcelVo .setEntityTypeName(entityTypeName+"不在实体类型范围内");
              flag = true;
          }
          if(StringUtils.isEmpty(properNoun)){
              synonymExcelVo.setProperNoun("专有有名词不能为空");
              flag = true;
          }

          // An error row carries the original description and raw synonym string, so the exported
          // sheet shows what the user entered.
          if(flag){
              synonymExcelVo.setDescription(synonym.getDescription());
              synonymExcelVo.setZh_CN_Str(synonym.getZh_CN_Str());
              errorVos.add(synonymExcelVo);
          }else{
              //解析同义词list
              String zhCnStr = synonym.getZh_CN_Str();
              // Example: "a/b/a" becomes the list [a, b] in hash order, and the string is rebuilt
              // from that list so both fields hold the same deduplicated values.
              List<String> split = split(zhCnStr);
              String s = SynonymUtil.list2Str(split);
              synonym.setZh_CN_Str(s);

              synonym.setZh_CN(split);
          }
      }

        if(CollectionUtils.isEmpty(errorVos)){
            return null;
        }
        ErrorSynonym errorSynonym = new ErrorSynonym();
        errorSynonym.setId(UUID.randomUUID().toString());
        errorSynonym.setSynonymExcelVos(errorVos);
        return errorSynonym;
    }

    public static ErrorSynonym checkSynonyms(List<Synonym> synonyms, Map<String, Synonym> map, List<EntityType> entityTypes) {
        return null;
    }

    public static Boolean checkList(List<String> list){
        // A null list counts as having no duplicates. Otherwise, for example, [a, b, a] gives a
        // set of size 2 against a list of size 3, so the result is false.
        if(list==null){
            return true;
        }
        HashSet<String> set = new HashSet<>(list);
        return set.size() == list.size();
    }

    public static Boolean checkReList(List<String> target,List<String> source){
        // Returns true when either side is empty, and false as soon as any element of target is
        // found in source.
        if(CollectionUtils.isEmpty(target) || CollectionUtils.isEmpty(source)){
            return true;
        }else{
            for (String de : target) {
                if(source.contains(de)){
                    return false;
                }
            }
            return true;
        }
    }

    //检查 专有名词和同义词重复要求 专有名词与同义词不能重复
    public static Boolean checkOnSynonym(Synonym synonym){
        // Passes when there are no synonyms. It fails when the proper noun is itself listed as a
        // synonym or when the list holds a value twice.
        String properNoun = synonym.getProperNoun();
        List<String> zhCn = synonym.getZh_CN();

        if(CollectionUtils.isEmpty(zhCn)){
            return true;
        }
        if(zhCn.contains(properNoun)){
            return false;
        }else{
            HashSet<String> set = new HashSet<>(zhCn);
            return set.size() == zhCn.size();
        }
    }

    public static List<String> split(String str){
        // A null or empty input gives a new empty list, never null.
        if(StringUtils.isEmpty(str)){
            return new ArrayList<>();
        }
        String[] split = str.split("/");
        List<String> list = Arrays.asList(split);
        Set<String> newList = new HashSet<>();
        // Blank pieces between consecutive slashes are dropped and the rest are trimmed.
        // Collecting into a HashSet removes repeats, so the returned order is not the input order.
        for (String s : list) {
            if(StringUtils.isNotEmpty(s)){
                String trim = s.trim();
                newList.add(trim);
            }
        }
        return new ArrayList<>(newList);
   }

    public static void main(String[] args) {
        List<String> split = SynonymUtil.split("纯棉//////是你的");
        System.out.println(split.size());
    }


    public static List<String> refresh(List<String> oldZhcn,String newStr){
        List<String> list = SynonymUtil.split(newStr);

        // When the new string yields nothing, the old list comes back as it is, which can be null.
        if(CollectionUtils.isEmpty(list)){
            return oldZhcn;
        }

        if(CollectionUtils.isEmpty(oldZhcn)){
            oldZhcn = list;
        }else{
            // Appends to the list the caller passed in, so that list grows too. The set below then
            // removes values present in both lists.
            oldZhcn.addAll(list);
        }

        HashSet<String> set = new HashSet<>(oldZhcn);
        return  new ArrayList<>(set);
    }

    public static String list2Str(List<String> zh_cns){
        // Returns null, not an empty string, for an empty list.
        if(CollectionUtils.isEmpty(zh_cns)){
            return null;
        }
        StringBuilder str  = new StringBuilder();
        for (String zh_cn : zh_cns) {
            str.append(zh_cn).append("/");
        }
        String s = str.toString();
        // Cuts off the trailing separator. For example, [a, b] builds "a/b/" and returns "a/b".
        return s.substring(0,s.lastIndexOf("/"));
    }

    //以旧的为准
    public static Synonym syncSynonym(Synonym oldS, Synonym newS) {
        //更新同义词
        List<String> zh_cn = oldS.getZh_CN();

        // The existing record wins. New synonyms are only added to its list, and the description
        // is replaced only when the new one is non-empty. The old object is changed and returned.
        String newS2String = newS.getZh_CN_Str();

        List<String> refresh = SynonymUtil.refresh(zh_cn, newS2String);

        oldS.setZh_CN(refresh);
        // The string is rebuilt from the merged list so it matches the list. It is null if the
        // merged list is empty.
        oldS.setZh_CN_Str(list2Str(refresh));

        //更新描述
        String description = newS.getDescription();
        if(StringUtils.isNotEmpty(description)){
            oldS.setDescription(description);
        }

        return oldS;
    }

    public static void parseCreateList(Synonym synonym) {
        String zhStr = synonym.getZh_CN_Str();
        List<String> split = SynonymUtil.split(zhStr);
        synonym.setZh_CN(split);
    }

    public static void parseUpdateList(Synonym synonym) {
        String zhStr = synonym.getZh_CN_Str();
        List<String> split = SynonymUtil.split(zhStr);
        synonym.setZh_CN(split);
    }

    public static void downloadExcel(List<SynonymExcelVo> dataList, HttpServletResponse response) {
        // The filename goes into the filename* parameter with the utf-8 charset prefix.
        response.setHeader("Content-disposition", "attachment;filename*=utf-8''"+"专有名称模板.xlsx");
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setCharacterEncoding("utf-8");

        try{
            // Any IOException is printed and not rethrown, so the caller gets no signal that the
            // download failed.
            ServletOutputStream output = response.getOutputStream();
            EasyExcel
                    .write(output, SynonymExcelVo.class)
                    .inMemory(Boolean.TRUE)
                    .sheet("模板")
                    .registerWriteHandler(ExcelStyleTool.getStyleStrategy())
                    .registerWriteHandler(new CustomHeadColumnWidthStrategy())
                    .registerWriteHandler(new CustomRowHightStrategy())
                    .doWrite(dataList);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建默认实体维度
     */
    public static List<EntityType> getDefultEntityList(String tid) {
        // Builds two entity types for the tenant, each with a fresh random objectId and deleteFlag
        // set to true. Every call yields new ids.
        List<EntityType> list = new ArrayList<>();

        EntityType entityType = new EntityType();
        entityType.setEntityTypeName("维度");
        entityType.setDeleteFlag(true);
        entityType.setObjectId(UUID.randomUUID().toString());
        entityType.setTenantId(tid);

        EntityType entityType1 = new EntityType();
        entityType1.setEntityTypeName("目标");
        entityType1.setDeleteFlag(true);
        entityType1.setObjectId(UUID.randomUUID().toString());
        entityType1.setTenantId(tid);

        list.add(entityType);
        list.add(entityType1);

        return list;
    }

    public static List<Synonym> parseSynonymExcel(List<SynonymExcelVo> vos,String tid) {
        List<Synonym> synonyms = new ArrayList<>();
        // An empty or null input gives an empty list; otherwise there is one Synonym per row, in
        // row order.
        if(CollectionUtils.isEmpty(vos)){
            return  synonyms;
        }

        for (SynonymExcelVo vo : vos) {
            Synonym synonym = SynonymUtil.parseSynonymExcelOne(vo,tid);
            synonyms.add(synonym);
        }
        return synonyms;
    }

    public static Synonym parseSynonymExcelOne(SynonymExcelVo synonymExcelVo, String tid) {
        Synonym synonym = new Synonym();
        synonym.setTenantId(tid);
        synonym.setDescription(synonymExcelVo.getDescription());
        synonym.setProperNoun(synonymExcelVo.getProperNoun());
        synonym.setEntityTypeName(synonymExcelVo.getEntityTypeName());
        synonym.setZh_CN_Str(synonymExcelVo.getZh_CN_Str());
        // The raw string is kept as entered, while the list is split and deduplicated. The two can
        // differ until something calls list2Str.
        List<String> split = SynonymUtil.split(synonymExcelVo.getZh_CN_Str());
        synonym.setZh_CN(split);
        return synonym;
    }

    public static List<SynonymHttpVo> parseSynonymHttpVo(List<Synonym> synonyms) {
        List<SynonymHttpVo> httpVos = new ArrayList<>();
        if(CollectionUtils.isEmpty(synonyms)){
            return httpVos;
        }

        for (Synonym synonym : synonyms) {
            SynonymHttpVo httpVo = new SynonymHttpVo();
            // objectId becomes id, delFlag becomes flag and the simplified-Chinese list becomes
            // simChinese. Other fields keep their names.
            httpVo.setId(synonym.getObjectId());
            httpVo.setFlag(synonym.getDelFlag());
            httpVo.setSimChinese(synonym.getZh_CN());
            httpVo.setDescription(synonym.getDescription());
            httpVo.setTenantId(synonym.getTenantId());
            httpVo.setProperNoun(synonym.getProperNoun());
            httpVo.setEntityTypeName(synonym.getEntityTypeName());

            httpVos.add(httpVo);
        }

        return httpVos;
    }

    public static CheckSynonymResult checkSynonym(Synonym newS, List<Synonym> dbOldS,Boolean isUpdate) {
        // First checks the new entry against itself, then against stored entries. Stored entries
        // with the same objectId count as the entry's previous state, and every other entry
        // contributes its synonyms to per and its description to des. The first failed rule
        // returns a negative result with its message; passing every rule returns true with an
        // empty message.
        String properNoun = newS.getProperNoun();
        List<String> zhCn = newS.getZh_CN();
        Synonym olds = null;

        //新的数据自检
        if(!CollectionUtils.isEmpty(zhCn)){
            if(zhCn.contains(properNoun)){
                return new CheckSynonymResult(false,"专有名词与同义词发现重复内容，请修改后保存");
            }
        }

        // With no stored entries only the self-check applies.
        if(CollectionUtils.isEmpty(dbOldS)){
            return new CheckSynonymResult(true,"");
        }

        List<String> per = new ArrayList<>();
        List<String> des = new ArrayList<>();
        for (Synonym dbOl : dbOldS) {
            if(dbOl.getObjectId().equals(newS.getObjectId())){
                olds = dbOl;
            }else{
                List<String> zhCn2 = dbOl.getZh_CN();
                if(!CollectionUtils.isEmpty(zhCn2)){
                    per.addAll(zhCn2);
                }
                des.add(dbOl.getDescription());
            }
        }

        // An update must match a stored entry by objectId. For a create, an empty Synonym stands
        // in, so there are no previous synonyms and no previous description to exempt.
        if(olds == null && isUpdate){
            throw new DWBusinessException("当前修改的数据存在异常!数据库中不存在");
        }else if(olds == null){
            olds = new Synonym();
        }

        List<String> olds1 = olds.getZh_CN();
        if(CollectionUtils.isEmpty(olds1)){
            olds1 = new ArrayList<>();
        }

        //新的专有名词不能在其他词条存在
        if(per.contains(properNoun)){
            return new CheckSynonymResult(false,"专有名词已存在其他词条中");
        }

        //新的同义词不能在其他词条存在，当前词条原有的同义词除外
        if(!CollectionUtils.isEmpty(zhCn)){
            StringBuilder msg = new StringBuilder();
            Boolean flag = true;
            for (String s : zhCn) {
                // A synonym the entry already had is exempt even if another entry also lists it.
                // Example: another entry has "cotton" and this entry did not, so the message
                // becomes "cotton  已存在，请修改后保存" with every clash listed.
                if(per.contains(s) && !olds1.contains(s)){
                    flag = false;
                    msg.append(s);
                    msg.append(" ");
                }
            }
            if(!flag){
                return new CheckSynonymResult(flag, msg.append(" 已存在，请修改后保存").toString());
            }
        }

        Boolean desFlag = false;
        // desFlag is true only when both descriptions are non-empty and equal, which is the one
        // case where keeping a description shared with another entry is allowed.
        if(StringUtils.isEmpty(olds.getDescription()) || StringUtils.isEmpty(newS.getDescription())){
            desFlag = false;
        }else{
            desFlag = olds.getDescription().equals(newS.getDescription());
        }

        //新的描述不能在其他词条中存在，与当前词条原描述相同除外
        if(des.contains(newS.getDescription()) &&!desFlag && !StringUtils.isEmpty(newS.getDescription()) ){
            return new CheckSynonymResult(false,"描述重复，请修改后保存。");
        }

        return new CheckSynonymResult(true,"");
    }

    public static String getId(Synonym synonym){
        // Example: tenant t1, type 维度 and noun cotton give "t1_维度_cotton".
        return synonym.getTenantId()+"_"+synonym.getEntityTypeName()+"_"+synonym.getProperNoun();
    }


    //封装数据
    public Map<String,Synonym> getMap(List<Synonym> synonymList){
        // Returns an empty map for empty input. Otherwise it merges every chunk's map into one.
        Map<String, Synonym> map = new HashMap<>();
        if(CollectionUtils.isEmpty(synonymList)){
            return map;
        }
        //多线程去处理
        int nThreads = 10;
        // Example: 25 items gives 25 % 10 = 5, so chunks of 2 and 13 tasks; 20 items gives 20 / 10
        // + 1 = 3, so chunks of 3 and 7 tasks; 5 items gives 0, raised to 1 below.
        int capactiy= synonymList.size()%nThreads>0?synonymList.size()/nThreads:synonymList.size()/nThreads+1;

        if(capactiy==0){
            capactiy = 1;
        }

        // Guava returns consecutive views of the source list, and the last one may be shorter.
        List<List<Synonym>> partions = Lists.partition(synonymList, capactiy);

        List<Future<Map<String, Synonym>>> futures = new ArrayList<>(partions.size());
        for (int i = 0; i < partions.size(); i++) {
            SynonymMapCallable callTask = new SynonymMapCallable(partions.get(i));
            futures.add(threadPoolTaskExecutor.submit(callTask));
        }
        //将执行结果整合到同一个map中
        for (Future<Map<String, Synonym>> future : futures) {
            // A failed chunk is logged and fails the whole call, so the caller never gets a
            // partial result.
            try {
                // Waits on the futures in submission order. When two chunks produce the same key,
                // the later chunk's value replaces the earlier one in putAll.
                Map<String, Synonym> map1 = future.get();
                map.putAll(map1);
            } catch (Exception e) {
                log.error("getId error: ", e);
                throw new DWBusinessException("专有名词数据处理失败");
            }
        }

        return map;
    }

    /**
     * 将繁体字并入简体字
     */
    public static Synonym twToCn(Synonym synonym){
        // Merges the traditional-Chinese synonyms into the simplified list as a set, so repeats
        // collapse and order is lost. The traditional list and string are cleared, and the
        // simplified string is rebuilt, becoming null if both lists were empty.
        Set<String> set = new HashSet<>();
        if(!CollectionUtils.isEmpty(synonym.getZh_CN())){
            set.addAll(synonym.getZh_CN());
        }
        if(!CollectionUtils.isEmpty(synonym.getZh_TW())){
            set.addAll(synonym.getZh_TW());
        }

        List<String> zh_cn = new ArrayList<>(set);
        synonym.setZh_CN(zh_cn);
        synonym.setZh_TW(null);

        synonym.setZh_CN_Str(list2Str(zh_cn));
        synonym.setZh_TW_Str(null);
        return synonym;
    }

    //分组专有名词
    public CallableReturn groupSynonym(List<Synonym> synonyms, Map<String, Synonym> oldMap, String tid, List<EntityType> entityTypes) {
        // The result map always has the two keys "1" and "2", and chunk lists are appended under
        // the same key. For empty input the method returns before either the map or an error is
        // set.
        Map<String, List<Synonym>> map = new HashMap<>();
        CallableReturn callableReturn = new CallableReturn();
        List<SynonymExcelVo> excelVos = new ArrayList<>();
        map.put("1",new ArrayList<>());
        map.put("2",new ArrayList<>());
        if(CollectionUtils.isEmpty(synonyms)){
            return callableReturn;
        }
        //多线程去处理
        int nThreads = 10;
        // Chunk sizing is the same as in getMap, for example 25 items go into 13 tasks of at most
        // 2.
        int capactiy= synonyms.size()%nThreads>0?synonyms.size()/nThreads:synonyms.size()/nThreads+1;

        if(capactiy==0){
            capactiy = 1;
        }

        List<List<Synonym>> partions = Lists.partition(synonyms, capactiy);

        ArrayList<Future<CallableReturn>> futures = new ArrayList<>(partions.size());
        for (int i = 0; i < partions.size(); i++) {
            SynonymGroupCallable callTask = new SynonymGroupCallable(partions.get(i),oldMap,tid,entityTypes);
            futures.add(threadPoolTaskExecutor.submit(callTask));
        }
        //将执行结果整合到同一个map中
        for (Future<CallableReturn> future : futures) {
            try {
                CallableReturn on = future.get();
                ErrorSynonym errorSynonym = on.getErrorSynonym();
                // A chunk that reports errors contributes only its error rows, and its grouped
                // lists are ignored. A chunk without errors is read under both keys "1" and "2".
                if(errorSynonym == null){
                    Map<String, List<Synonym>> map1 = on.getMap();
                    map.get("1").addAll(map1.get("1"));
                    map.get("2").addAll(map1.get("2"));
                }else{
                    List<SynonymExcelVo> synonymExcelVos = errorSynonym.getSynonymExcelVos();
                    excelVos.addAll(synonymExcelVos);
                }
            } catch (Exception e) {
                log.error("groupSynonym error: ", e);
                throw new DWBusinessException("专有名词分组处理失败");
            }
        }

        // Error rows from all chunks are combined under one new random id. The map is still
        // attached, holding only the chunks that had no errors.
        if(!CollectionUtils.isEmpty(excelVos)){
            ErrorSynonym errorSynonym = new ErrorSynonym();
            errorSynonym.setId(UUID.randomUUID().toString());
            errorSynonym.setSynonymExcelVos(excelVos);
            callableReturn.setErrorSynonym(errorSynonym);
        }
        callableReturn.setMap(map);
        return callableReturn;
    }

    public static final RHSynonymHttpVo generateRHHttpVo(RHSynonymHttpVo rhSynonymHttpVo,
                                                         String model,
                                                         List<UpsertData> upsert_data,
                                                         List<DeleteData> delete_data
    ) {
        // Fills in the caller's object and returns it, with fixed routing values: key "0",
        // synchronous, a 60 timeout, topic AI and method CLU_IE.
        rhSynonymHttpVo.setKey("0");
        rhSynonymHttpVo.setAsynchronous(false);
        RhData rhData = new RhData();
        rhData.setModel(model);
        rhData.setTimeout(60);
        rhData.setTopic("AI");
        rhData.setMethod("CLU_IE");
        RhDataData rhDataData = new RhDataData();
        rhDataData.setIndex_name("clu_ie_words");
        // 两者只取其一，upsert优先
        if(org.apache.commons.collections.CollectionUtils.isNotEmpty(upsert_data)){
            rhDataData.setUpsert_data(upsert_data);
        }else if(org.apache.commons.collections.CollectionUtils.isNotEmpty(delete_data)){
            rhDataData.setDelete_data(delete_data);
        }
        rhData.setData(rhDataData);
        rhSynonymHttpVo.setData(rhData);
        return rhSynonymHttpVo;
    }

    /**
     * 转换为upsert接口需要的数据
     */
    public static final UpsertData synonymToUpsertData(Synonym synonym) {
        // Maps the proper noun to standard_name and the simplified-Chinese list to synonyms. The
        // traditional list is not sent, so twToCn has to run first for it to be included.
        UpsertData upsertData = new UpsertData();
        upsertData.setStandard_name(synonym.getProperNoun());
        upsertData.setSynonyms(synonym.getZh_CN());
        upsertData.setDescription(synonym.getDescription());
        upsertData.setEntity_type(synonym.getEntityTypeName());
        upsertData.setTenant_id(synonym.getTenantId());
        return upsertData;
    }

    /**
     * 转换为删除接口需要的参数
     */
    public static final DeleteData synonymToDeleteData(Synonym synonym) {
        // Only tenant and proper noun are sent, so the delete item names an entry by that pair and
        // ignores the entity type.
        DeleteData deleteData = new DeleteData();
        deleteData.setTenant_id(synonym.getTenantId());
        deleteData.setStandard_name(synonym.getProperNoun());
        return deleteData;
    }
}
