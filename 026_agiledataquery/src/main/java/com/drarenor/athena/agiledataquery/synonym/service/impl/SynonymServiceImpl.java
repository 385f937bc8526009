/*
 * Manages a tenant's synonym records: it checks and stores single entries, lists and exports them
 * with localized entity-type names, imports Excel uploads, marks deletions, and pushes changed
 * records to a remote synonym library over HTTP. creatOrUpdate, update and delete save through the
 * DAO first and then call pushData, which delegates to oldPushData; a failed push is stored as an
 * ErrorSynonym row and reported as false, not thrown. uploadData and batchSave both funnel into
 * mapSynonym. It either bulk-saves when the tenant has no records, or hands insert and update
 * lists to a SaveAndInsertThread on the shared task executor and waits for its result. twToCn and
 * pushOnceAllSynonym push a tenant's whole data set in fixed-size batches.
 */
package com.drarenor.athena.agiledataquery.synonym.service.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.domain.definition.actions.MultiLanguageDTO;
import com.drarenor.athena.agiledataquery.synonym.dao.ErrorSynonymDao;
import com.drarenor.athena.agiledataquery.synonym.dao.SynonymRest;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUser;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.synonym.domain.EntityType;
import com.drarenor.athena.agiledataquery.synonym.domain.ErrorSynonym;
import com.drarenor.athena.agiledataquery.synonym.domain.Synonym;
import com.drarenor.athena.agiledataquery.synonym.domain.po.CallableReturn;
import com.drarenor.athena.agiledataquery.synonym.domain.po.ExportVo;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageVo;
import com.drarenor.athena.agiledataquery.synonym.domain.po.SynonymExcelVo;
import com.drarenor.athena.agiledataquery.synonym.domain.po.SynonymHttpVo;
import com.drarenor.athena.agiledataquery.synonym.excelConfig.SynonymListener;
import com.drarenor.athena.agiledataquery.synonym.service.EntityTypeService;
import com.drarenor.athena.agiledataquery.synonym.service.SynonymService;
import com.drarenor.athena.agiledataquery.synonym.service.TranslateService;
import com.drarenor.athena.agiledataquery.synonym.thread.SaveAndInsertThread;
import com.drarenor.athena.agiledataquery.synonym.util.RestUtil;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring singleton service; every field is injected configuration or a collaborator, so the
 * methods hold no state of their own between calls.
 */
@Service
public class SynonymServiceImpl implements SynonymService {

    private static final Logger log = LoggerFactory.getLogger(SynonymServiceImpl.class);
    /**
     * Despite its type name, this is the store used for every read and write of synonym records:
     * lookup, paging, saving, deleting and paged full scans.
     */
    @Autowired
    private SynonymRest synonymDao;

    @Autowired
    private ErrorSynonymDao errorSynonymDao;

    @Autowired
    private EntityTypeService entityTypeService;

    @Autowired
    private RestTemplate restTemplate;



    /**
     * Base address of the remote synonym library. PUSH_IN is appended for per-change pushes, and a
     * separate sync path is appended for the full initial push; the bare value is also handed to
     * SaveAndInsertThread.
     */
    @Value("${rest-url.pushSynonymUrl}")
    private String pushSynonymUrl;

    public static final String UPSERT = "es/metadata/upsert";
    public static final String DELETE = "es/metadata/delete";


    @Autowired
    private TranslateService translationService;

    /**
     * Runs the import task built in mapSynonym; the caller blocks on the returned Future, so the
     * pool limits parallelism but does not make the request return earlier.
     */
    @Autowired
    @Qualifier("taskExecutor")
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    /**
     * Injected instance used for getMap and groupSynonym during imports, while the other
     * SynonymUtil helpers in this class are called statically.
     */
    @Autowired
    private SynonymUtil synonymUtil;

    /**
     *
     * 同義詞庫接口連接
     *
     */

    private static String PUSH_IN = "/scrumbi/pushStandardWord";
    /**
     * Application token passed only to SaveAndInsertThread for its own pushes.
     */
    @Value("${iamApToken}")
    private String appToken;


    /**
     * 创建和更新
     *
     * @param synonymVo
     */
    @Override
    public void creatOrUpdate(Synonym synonymVo) {
        //校验必要参数
        if(synonymVo == null || StringUtils.isEmpty(synonymVo.getTenantId()) ||
                StringUtils.isEmpty(synonymVo.getProperNoun()) || StringUtils.isEmpty(synonymVo.getEntityTypeName())) {
            // Tenant, proper noun and entity type name are required because together they form the
            // lookup key used below to choose between create and merge.
            throw new DWBusinessException("必要参数校验未通过，请检查参数完整性");
        }
        //解析数据
        SynonymUtil.parseCreateList(synonymVo);
        //去除数据与被同义词重复的数据
        boolean msg = SynonymUtil.checkOnSynonym(synonymVo);
        // checkOnSynonym returns false when the proper noun and its simplified or traditional
        // synonyms overlap, and the entry is rejected before anything is read or written.
        if(!msg) {
            throw  new DWBusinessException("在专有名词,简繁体同义词中存在重复,请检查");
        }
        // A match on tenant, entity type and proper noun means the entry already exists, so the
        // new synonyms are merged into it instead of a second record being created.
        Synonym synonym = synonymDao.findOne(synonymVo.getTenantId(),synonymVo.getEntityTypeName(),synonymVo.getProperNoun());
        if(synonym == null) {
            create(synonymVo);
        }else {
            updateOnCreate(synonym, synonymVo);
        }
    }

    /**
     * Merges the submitted values into the stored record with syncSynonym, saves the merged result
     * and pushes it; the boolean from pushData is ignored, because a failed push is already
     * recorded as an ErrorSynonym.
     */
    private void updateOnCreate(Synonym oldSynonym, Synonym newSynonym) {
        Synonym synonym = SynonymUtil.syncSynonym(oldSynonym, newSynonym);
        synonymDao.insertOrUpdate(synonym);
        ArrayList<Synonym> arrayList = new ArrayList<>();
        arrayList.add(synonym);
        pushData(arrayList);
    }

    /**
     * Gives a new record its objectId from SynonymUtil.getId before saving, so the saved record
     * and the pushed copy carry the same id.
     */
    private void create(Synonym synonym) {
        synonym.setObjectId(SynonymUtil.getId(synonym));
        try {
            synonymDao.insertOrUpdate(synonym);
        } catch (Exception e) {
            // A failed save skips the push and reaches the caller.
            throw e;
        }
        ArrayList<Synonym> arrayList = new ArrayList<>();
        arrayList.add(synonym);
        pushData(arrayList);
    }

    /**
     * 列表查询
     *
     * @param properNoun
     * @param tenantId
     * @return
     */
    @Override
    public PageVo getList(String properNoun, String entityTypeName, String tenantId, String des, int page, int pageSize) throws IOException {
        // Listing without a tenant is refused, because the store query and the entity translations
        // are both scoped to a tenant.
        if(StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }
        // The translations are fetched once per call. They are null when the tenant has no entity
        // types, which the loop below checks for each row.
        Map<String, Map<String, MultiLanguageDTO>> entityLang = getEntityLang(tenantId);
        PageVo<Synonym> listPage = synonymDao.findListPage(tenantId, properNoun, entityTypeName,des,page,pageSize);
        List<Synonym> list = listPage.getList();
        for (Synonym synonym : list) {
            // Rows are matched to translations by their stored entity type name; a row with no
            // translation entry keeps whatever lang value it already had.
            Map<String, MultiLanguageDTO> stringMultiLanguageDTOMap = entityLang == null ? null : entityLang.get(synonym.getEntityTypeName());
            if(stringMultiLanguageDTOMap != null) {
                synonym.setLang(stringMultiLanguageDTOMap);
            }
        }
        return listPage;
    }


    /**
     * 逻辑删除数据
     *
     * @param id         id列表
     * @param tenantId
     */
    @Override
    public void delete(List<String> id, String tenantId) {
        // As with listing, deletion requires a tenant id.
        if(StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }
        // The records are loaded before the store delete and flagged with delFlag 1, so the pushed
        // copies tell the remote library that these entries are deleted.
        List<Synonym> list = synonymDao.findList(tenantId, id);
        if(!CollectionUtils.isEmpty(list)) {
            for (Synonym synonym : list) {
                synonym.setDelFlag(1);
            }
        }
        // The store delete and the push run even when no records were found for the ids.
        synonymDao.delete(id, tenantId);
        pushData(list);
    }

    /**
     * 下载模板
     *
     * @param response
     */
    @Override
    public void downloadTemplate(HttpServletResponse response) {

        // An empty row list is passed, so downloadExcel writes the same sheet layout as an export
        // but with no data rows.
        List<SynonymExcelVo> list = new ArrayList<>();
        SynonymUtil.downloadExcel(list, response);
    }


    /**
     * 下载数据
     *
     * @param response
     * @param exportVo
     * @throws IOException
     */
    @Override
    public void downloadData(HttpServletResponse response, ExportVo exportVo) throws IOException {
        // Applies the same tenant, proper noun, entity type and description filters as the export
        // request, but without paging.
        List<Synonym> list = synonymDao.findList(exportVo.getTenantId(),exportVo.getProperNoun(), exportVo.getEntityTypeName(),exportVo.getDes());
        //存储所有语言
        Map<String, Map<String, MultiLanguageDTO>> entityLang = getEntityLang(exportVo.getTenantId());
        // The locale decides the entity type column. zh_TW writes the translated traditional name,
        // and zh_CN writes the stored name. Any other locale, or an entity with no translation
        // entry, leaves the column unset, while proper noun, synonyms and description are always
        // copied.
        String locale = AthenaUserLocal.getLocale();
        List<SynonymExcelVo> synonymExcelVos = new ArrayList<>();
        if(!CollectionUtils.isEmpty(list)) {
            for (Synonym synonym : list) {
                //根据实体查找对应语言
                Map<String, MultiLanguageDTO> stringMultiLanguageDTOMap = entityLang == null ? null : entityLang.get(synonym.getEntityTypeName());
                SynonymExcelVo synonymExcelVo = new SynonymExcelVo();
                if(stringMultiLanguageDTOMap != null) {
                    //存在多语言信息
                    MultiLanguageDTO entityName = stringMultiLanguageDTOMap.get("entityTypeName");
                    String zhTw = entityName.getZh_TW();
                    if("zh_TW".equalsIgnoreCase(locale)) {
                        synonymExcelVo.setEntityTypeName(zhTw);
                    }
                    if("zh_CN".equalsIgnoreCase(locale)) {
                        synonymExcelVo.setEntityTypeName(synonym.getEntityTypeName());
                    }
                }
                synonymExcelVo.setProperNoun(synonym.getProperNoun());
                synonymExcelVo.setZh_CN_Str(synonym.getZh_CN_Str());
                synonymExcelVo.setDescription(synonym.getDescription());
                synonymExcelVos.add(synonymExcelVo);
            }
        }
        SynonymUtil.downloadExcel(synonymExcelVos, response);
    }


    @Override
    public JSONObject uploadData(MultipartFile file, HttpServletResponse response, String tenantId, HttpServletRequest request) {
        JSONObject jsonObject = new JSONObject();
        // An empty upload returns code 1 and a message without opening the stream or touching the
        // store.
        long size = file.getSize();
        if(size == 0) {
            jsonObject.put("code", 1);
            jsonObject.put("msg", "文件大小为空");
            return jsonObject;
        }
        try {
            // The tenant's entity types are loaded up front so mapSynonym can check each row's
            // entity type against them.
            List<EntityType> entityTypes = entityTypeService.findList(tenantId);
            SynonymListener synonymListener = new SynonymListener();
            // Only the first sheet is read; SynonymListener gathers the parsed rows as EasyExcel
            // streams them.
            EasyExcel.read(file.getInputStream(), SynonymExcelVo.class, synonymListener).sheet().doRead();
            List<SynonymExcelVo> list = synonymListener.getList();
            // A sheet with no rows returns an empty JSON object, with no code key at all.
            if(CollectionUtils.isEmpty(list)) {
                return jsonObject;
            }
            // 将繁体实体名称转换为简体实体名称
            Map<String, String> entityLang = getZhCn(tenantId);
            for (SynonymExcelVo synonymExcelVo : list) {
                // getZhCn maps each translated traditional name back to the stored name. For
                // example, if entity "A" translates to zh_TW "B", a row that says "B" becomes "A",
                // and a row already saying "A" finds no entry and is left unchanged.
                String stringMultiLanguageDTOMap = entityLang == null ? null : entityLang.get(synonymExcelVo.getEntityTypeName());
                if(!StringUtils.isEmpty(stringMultiLanguageDTOMap)) {
                    synonymExcelVo.setEntityTypeName(stringMultiLanguageDTOMap);
                }
            }
            List<Synonym> synonyms = SynonymUtil.parseSynonymExcel(list, tenantId);
            // Loads the tenant's existing records with an empty id list, the same call twToCn
            // uses. mapSynonym compares the upload against them to decide what is an insert and
            // what is an update.
            List<Synonym> synonymList = synonymDao.findList(tenantId, new ArrayList<>());
            JSONObject jsonObject1 = mapSynonym(synonyms, tenantId, entityTypes, synonymList);
            // mapSynonym returns null only when grouping produced neither an error file nor a
            // result map; the empty object is returned instead.
            if (jsonObject1 == null) {
                return jsonObject;
            } else {
                return jsonObject1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void downErrorData(HttpServletResponse response, String id) {
        // The id is the fileName that mapSynonym returns when an upload fails checks; the stored
        // rows are written out again as an Excel file.
        if(StringUtils.isEmpty(id)) {
            throw new DWBusinessException("错误文件标识为空");
        }
        ErrorSynonym one = errorSynonymDao.getOne(id);
        SynonymUtil.downloadExcel(one.getSynonymExcelVos(), response);
    }

    /**
     * 批量导入
     *
     * @param sourceList
     * @param tenantId
     * @param entityTypes 实体清单
     */
    @Override
    public JSONObject mapSynonym(List<Synonym> sourceList, String tenantId, List<EntityType> entityTypes, List<Synonym> synonymList) {
        //校验专有名词重复数据
        ErrorSynonym errorSynonym1 = SynonymUtil.checkSynonymsOnList(sourceList, entityTypes);
        // A non-null result means the upload failed checks against itself or the entity list. The
        // error rows are stored, their id is returned as fileName for downErrorData, and nothing
        // is saved.
        if(errorSynonym1 != null) {
            //校验报错
            //存在重复数据
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1);
            jsonObject.put("msg", "上传同义词文件内容未通过校验，请检查");
            jsonObject.put("fileName", errorSynonym1.getId());
            //存储错误文件
            errorSynonymDao.insert(errorSynonym1);
            return jsonObject;
        }
        // When the tenant has no existing records, every row is new. Each row gets its id, all
        // rows are saved in one call and pushed together, and the reply reports code 0, the push
        // result and the row count.
        if(CollectionUtils.isEmpty(synonymList)) {
            //全量插入
            for (Synonym synonym : sourceList) {
                synonym.setObjectId(SynonymUtil.getId(synonym));
            }
            //先保存后推送
            synonymDao.saveAll(sourceList);
            Boolean b = pushData(sourceList);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("pushResult", b);
            jsonObject.put("size", sourceList.size());
            return jsonObject;
        }
        //拆分item,去重
        Map<String, Synonym> oldMap = synonymUtil.getMap(synonymList);
        //对新数据与老数据进行拆分,与去重
        CallableReturn callableReturn = synonymUtil.groupSynonym(sourceList, oldMap, tenantId, entityTypes);
        //返回错误文件
        ErrorSynonym errorSynonym = callableReturn.getErrorSynonym();
        // With no grouping error, the map holds updates under key "2" and inserts under key "1";
        // either list may be absent.
        if(errorSynonym == null) {
            Map<String, List<Synonym>> map = callableReturn.getMap();
            if(map == null) {
                return null;
            }
            List<Synonym> updateList = map.get("2");
            List<Synonym> insertList = map.get("1");
            // The current user is read on the request thread and handed to the task explicitly,
            // because the task runs on an executor thread.
            AthenaUser user = AthenaUserLocal.getUser();

            SaveAndInsertThread saveAndInsertThread = new SaveAndInsertThread(synonymDao, restTemplate, updateList, insertList, pushSynonymUrl,user,appToken);
            Future<JSONObject> submit = threadPoolTaskExecutor.submit(saveAndInsertThread);
        try {
            // Blocks until the task finishes and returns its JSON as the upload reply; any failure
            // or interruption while waiting is logged and rethrown unchecked.
            return submit.get();
        } catch (Exception e) {
            log.error("get result error:",e);
            throw new RuntimeException(e);
        }
        }
        //返回给用户数据
        JSONObject jsonObject = new JSONObject();
        // Grouping found conflicts against existing data. The reply and the error-file storage
        // match the earlier check, so the client handles both the same way.
        jsonObject.put("code", 1);
        jsonObject.put("msg", "上传同义词文件内容未通过校验，请检查");
        jsonObject.put("fileName", errorSynonym.getId());
        errorSynonymDao.insert(errorSynonym);
        return jsonObject;
    }


    /**
     * 推送数据
     *
     * @param sourceList
     * @return
     */
    @Override
    public Boolean pushData(List<Synonym> sourceList) {
        // Returns true only when the remote library accepted the batch; every caller in this class
        // except the bulk import path ignores the value.
        return oldPushData(sourceList);
    }



    @Override
    @Async
    public void pushOnceAllSynonym(String token,String tenantId) {
        log.info("敏捷数据-初始化推送同义词给语义组-任务开始");
        HttpHeaders headers = new HttpHeaders();
        //设置使用JSON格式
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("token",token);
        headers.add("digi-middleware-auth-user",token);
        headers.add("routerKey",tenantId);

        // i is both the page index for findAll and the batch number in the logs. An empty page
        // ends the loop, for example 25000 records give pages 0, 1 and 2 followed by an empty page
        // 3.
        int i = 0;
        while (true) {
            //分页推送数据
            List<Synonym> all = synonymDao.findAll(i, 10000);
            try {
                if(CollectionUtils.isEmpty(all)) {
                    break;
                }
                List<SynonymHttpVo> synonymHttpVos = SynonymUtil.parseSynonymHttpVo(all);
                // The sync path pushes a whole page per request, unlike the per-change PUSH_IN
                // endpoint.
                log.info("敏捷数据-初始化推送同义词给语义组-开始推送第{}组数据，当前推送{}条",i+1,synonymHttpVos.size());
                JSONObject jsonObject = new JSONObject();
                JSONArray objects = JSONArray.parseArray(JSONObject.toJSONString(synonymHttpVos));
                jsonObject.put("standardWordDatas",objects);
                HttpEntity httpEntity = new HttpEntity(jsonObject, headers);
                log.info("tdd开始向同义词库推送数据，推送数据的地址为：" + pushSynonymUrl + "/scrumbi/sync/pushStandardWord推送的数据为" + synonymHttpVos.size());
                ResponseEntity<JSONObject> result = restTemplate.postForEntity(pushSynonymUrl + "/scrumbi/sync/pushStandardWord", httpEntity, JSONObject.class);
                log.info("敏捷数据-初始化推送同义词给语义组-回参{}",result.getBody().toJSONString());
                // The page index advances only after a post returns. The ten-second sleep spaces
                // out the requests. Only InterruptedException is caught, so a REST error leaves
                // the loop and ends the task.
                i++;
                Thread.sleep(10000L);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and logs the batch; i is not advanced, so the loop
                // goes on with the same page.
                Thread.currentThread().interrupt();
                e.printStackTrace();
                log.info("敏捷数据-初始化推送同义词给语义组-任务失败，失败组:{}",i);
            }
        }
        log.info("敏捷数据-初始化推送同义词给语义组-任务完成");

    }


    /**
     * Converts records to SynonymHttpVo, wraps them as a JSON array under standardWordDatas and
     * posts them with headers from RestUtil. Success needs HTTP 200, a body, and a body code equal
     * to "200". Any other outcome, including an exception, stores the whole batch as an
     * ErrorSynonym with a random id and errorFlag 1, then returns false.
     */
    public Boolean oldPushData(List<Synonym> sourceList) {
            try {
                List<SynonymHttpVo> synonymHttpVos = SynonymUtil.parseSynonymHttpVo(sourceList);
                HttpHeaders headers = RestUtil.getHeaders();
                JSONObject jsonObject = new JSONObject();
                JSONArray objects = JSONArray.parseArray(JSONObject.toJSONString(synonymHttpVos));
                jsonObject.put("standardWordDatas",objects);
                HttpEntity httpEntity = new HttpEntity(jsonObject, headers);
                log.info("tdd开始向同义词库推送数据，推送数据的地址为：" + pushSynonymUrl + PUSH_IN + "推送的数据为" + synonymHttpVos.size());
                ResponseEntity<JSONObject> result = restTemplate.postForEntity(pushSynonymUrl+PUSH_IN, httpEntity, JSONObject.class);
                int statusCodeValue = result.getStatusCodeValue();
                // The first failure condition is a non-200 HTTP status; the response body text
                // becomes the error message.
                if(statusCodeValue != 200) {
                    log.info("同义词库推送数据失败，推送数据的地址为：" + pushSynonymUrl + PUSH_IN + "推送的数据为" + synonymHttpVos.size() + "失败内容" + result.toString());
                    ErrorSynonym errorSynonym = new ErrorSynonym();
                    errorSynonym.setId(UUID.randomUUID().toString());
                    errorSynonym.setSynonyms(sourceList);
                    errorSynonym.setErrorFlag(1);
                    errorSynonym.setMsg("接口调用失败"+result.getBody().toJSONString());
                    errorSynonymDao.insert(errorSynonym);
                    return false;
                }
                JSONObject body = result.getBody();
                // A 200 reply with no body counts as a failure.
                if(body == null) {
                    log.info("同义词库推送数据失败，推送数据的地址为：" + pushSynonymUrl + PUSH_IN + "推送的数据为" + synonymHttpVos.size() + "失败内容" + result.toString());
                    ErrorSynonym errorSynonym = new ErrorSynonym();
                    errorSynonym.setId(UUID.randomUUID().toString());
                    errorSynonym.setSynonyms(sourceList);
                    errorSynonym.setErrorFlag(1);
                    errorSynonym.setMsg("接口调用失败"+result.getBody().toJSONString());
                    errorSynonymDao.insert(errorSynonym);
                    return false;
                }
                // A body without a code counts as a failure, which also keeps the equals call
                // below from running on null.
                if(StringUtils.isEmpty(body.getString("code"))) {
                    log.info("同义词库推送数据失败，推送数据的地址为：" + pushSynonymUrl + PUSH_IN + "推送的数据为" + synonymHttpVos.size() + "失败内容" + result.toString());
                    ErrorSynonym errorSynonym = new ErrorSynonym();
                    errorSynonym.setId(UUID.randomUUID().toString());
                    errorSynonym.setSynonyms(sourceList);
                    errorSynonym.setErrorFlag(1);
                    errorSynonym.setMsg("接口调用失败"+result.getBody().toJSONString());
                    errorSynonymDao.insert(errorSynonym);
                    return false;
                }
                // The application code is compared as a string. For example, HTTP 200 with body
                // code "500" fails here and returns false.
                if(!body.getString("code").equals("200")) {
                    log.info("同义词库推送数据失败，推送数据的地址为：" + pushSynonymUrl + PUSH_IN + "推送的数据为" + synonymHttpVos.size() + "失败内容" + result.toString());
                    ErrorSynonym errorSynonym = new ErrorSynonym();
                    errorSynonym.setId(UUID.randomUUID().toString());
                    errorSynonym.setSynonyms(sourceList);
                    errorSynonym.setErrorFlag(1);
                    errorSynonym.setMsg("接口调用失败"+result.getBody().toJSONString());
                    errorSynonymDao.insert(errorSynonym);
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                log.info("同义词库推送数据失败，推送数据的地址为：" + pushSynonymUrl + PUSH_IN + "推送异常信息" + ex.getMessage());
                ErrorSynonym errorSynonym = new ErrorSynonym();
                errorSynonym.setId(UUID.randomUUID().toString());
                errorSynonym.setSynonyms(sourceList);
                errorSynonym.setErrorFlag(1);
                errorSynonym.setMsg(ex.getMessage());
                errorSynonymDao.insert(errorSynonym);
                return false;
            }
            return true;
    }

    /**
     * 修改同义词
     *
     * @param synonym 同义词实体
     */
    @Override
    public void update(Synonym synonym) {
        //校验必要参数
        if(synonym == null || StringUtils.isEmpty(synonym.getObjectId()) || StringUtils.isEmpty(synonym.getTenantId())) {
            // An update targets an existing record by objectId, so objectId and tenantId must both
            // be present.
            throw new DWBusinessException("存在必填参数为传，请检查objectid与tenantId");
        }
        // parseUpdateList prepares the synonym lists before the duplicate checks, which then run
        // on its result.
        SynonymUtil.parseUpdateList(synonym);
        List<String> zhCn = synonym.getZh_CN();
        // checkList rejects duplicates within the simplified list itself; checkOnSynonym then
        // rejects overlaps between the proper noun and its synonym lists.
        boolean b = SynonymUtil.checkList(zhCn);
        if(!b) {
            throw new DWBusinessException("简体或者繁体同义词内存在重复内容");
        }
        boolean msg = SynonymUtil.checkOnSynonym(synonym);
        if(!msg) {
            throw new DWBusinessException("在专有名词,简繁体同义词中存在重复,请检查(简体词与繁体词可以有相同词,但是同简体或者繁体词不同有重复数据)");
        }
        // The record is saved as submitted and pushed alone; the push result is not checked.
        synonymDao.insertOrUpdate(synonym);
        List<Synonym> synonyms = new ArrayList<>();
        synonyms.add(synonym);
        pushData(synonyms);
    }

    @Override
    public JSONObject batchSave(List<Synonym> sourceList, String tenantId,List<Synonym> synonymList) throws IOException {
        //获取租户的实体类别
        List<EntityType> list = entityTypeService.findList(tenantId);
        JSONObject jsonObject = mapSynonym(sourceList, tenantId, list, synonymList);
        return jsonObject;
    }

    @Override
    public void twToCn(String tenantId) {
        // Reloads every record of the tenant and pushes it again unchanged, in batches.
        List<Synonym> list = synonymDao.findList(tenantId, new ArrayList<>());

         if(CollectionUtils.isEmpty(list)) {
             return;
         }
            int i = 1;
        //分批次推送
        for (List<Synonym> synonyms : partition(list, 5000)) {
            System.out.println("租户"+tenantId+"共计"+list.size()+"数据,现在开始推送数据批次"+i);
            pushData(synonyms);
            i++;
        }



    }

    /**
     * Splits a list into consecutive chunks of at most size elements, with only the last chunk
     * shorter. The chunks are subList views backed by the source list. size must be positive,
     * because with 0 the index never advances.
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> partitionedList = new ArrayList<>();
        int totalSize = list.size();
        for (int i = 0; i < totalSize; i += size) {
            partitionedList.add(list.subList(i, Math.min(i + size, totalSize)));
        }
        return partitionedList;
    }

    /**
     * 获取实体的多语言数据
     * @param tenantId
     * @return
     */
    public  Map<String, Map<String, MultiLanguageDTO>> getEntityLang(String tenantId) throws IOException {
        // Returns null when the tenant has no entity types; getList and downloadData check for
        // that.
        List<EntityType> entityTypes = entityTypeService.findList(tenantId);
        if(!CollectionUtils.isEmpty(entityTypes)) {
            Map<String,String> map = new HashMap<>();
            for (EntityType entityType : entityTypes) {
                // Each entity type name is sent as both key and text. The result is keyed by
                // entity name and then by the "entityTypeName" field, which is how getList and
                // downloadData read it.
                map.put(entityType.getEntityTypeName(), entityType.getEntityTypeName());
            }
            Map<String, Map<String, MultiLanguageDTO>> stringMapMap = translationService.translateBatch(map, "entityTypeName");
            return stringMapMap;
        }
        return null;
    }

    public  Map<String, String> getZhCn(String tenantId) throws IOException {
        // Reverses the translation: each entity's traditional Chinese name maps to its stored
        // name, so uploadData can turn traditional names in a file into stored ones.
        List<EntityType> entityTypes = entityTypeService.findList(tenantId);
        if(!CollectionUtils.isEmpty(entityTypes)) {
            Map<String,String> map = new HashMap<>();
            for (EntityType entityType : entityTypes) {
                map.put(entityType.getEntityTypeName(), entityType.getEntityTypeName());
            }
            Map<String,String> map1 = new HashMap<>();
            Map<String, Map<String, MultiLanguageDTO>> stringMapMap = translationService.translateBatch(map, "entityTypeName");
            Set<Map.Entry<String, Map<String, MultiLanguageDTO>>> entries = stringMapMap.entrySet();
            for (Map.Entry<String, Map<String, MultiLanguageDTO>> entry : entries) {
                Map<String, MultiLanguageDTO> value = entry.getValue();
                String key = entry.getKey();
                MultiLanguageDTO entityName = value.get("entityTypeName");
                String zhTw = entityName.getZh_TW();
                // If two entities share the same traditional name, the one iterated last wins,
                // because HashMap.put replaces the earlier entry.
                map1.put(zhTw, key);
            }
            return map1;
        }
        // No entity types means null, and uploadData then leaves every entity name as it is.
        return null;
    }
}
