/*
 * Builds and sends requests to remote knowledge services through the injected RestTemplate, each
 * request carrying a token, the application token and the configured API key as headers.
 * syncFileInfoToChatFile registers one stored file under a freshly generated default
 * classification. fileDetail resolves a file number to its bucket and stored-file id. testQa sends
 * a user's chat text as a question and turns the answer into a reply object with preview links,
 * calling fileDetail for sources whose root directory is 5. Sync and detail requests go to the KMO
 * base URI; questions go to the QA base URI.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.dto.FileDTO;
import com.drarenor.athena.ania.dto.FileInfoDTO;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class ChatFileHelper {

    private static final Logger log = LoggerFactory.getLogger(ChatFileHelper.class);

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;
    /**
     * 同步文件信息 地址
     *      开放平台 文档管理-文档智能打标-文档智能打标同步接口(新增/修改/删除)
     */
    private static final String CHAT_FILE_SYNC_FILE_URL = "/restful/standard/kmo/document/info/sync/process";
    /**
     * 问答 地址
     *      开放平台 问答
     */
    public static final String CHAT_FILE_QUESTION_URL_V2 = "/restful/standard/kcf/isv/api/v2/qa/chatfile";

    /**
     * Appended to the KMO base URI; fileDetail posts a body holding only file_info.file_no here
     * and reads response.data.dmc_bucket and dmc_id from the reply.
     */
    private static final String FILE_DETAIL_BY_FILE_NO = "/restful/standard/kmo/kbs/permission/knowledge/fileNo/detail/get";

    /** DMC 预览地址 */
    private static final String DMC_PREVIEW_URL_BUCKET_END = "/online/preview/";

    @Resource
    private IamHelper iamHelper;

    @Value(value = "${chatFile.digi-kai-api-key}")
    private String digiKaiChatApiKey;

    /**
     * Posts one file, identified by its stored-file id, to the sync endpoint. It builds
     * data_source, data_type, one classification entry and one file entry, then discards the
     * response, so the caller gets no result back. The user's token is the only per-user value
     * sent.
     */
    public void syncFileInfoToChatFile(AuthoredUser authoredUser, String dmcId) {
        // 同步文件
        String userToken = authoredUser.getToken();
        /**
         * {
         *   "classification_info": [
         *     {
         *       "classification_no": "789456",
         *       "classification_name": "EAGG",
         *       "parent_node_no": ""
         *     }
         *   ],
         *   "data_source": "REC",
         *   "data_type": "1",
         *   "file_info": [
         *     {
         *       "id": "62aa3ed62a4a695c3db8ece2a7641598",
         *       "database": "XXX16552338511XXX-XXX-XXX-XXX",
         *       "classification_no": "55555",
         *       "data_info": [
         *         {
         *           "key_word": "22",
         *           "key_value": "22"
         *         }
         *       ],
         *       "parent": ""
         *     }
         *   ]
         * }
         */
        /**
         * data_source		string	数据来源		必填
         * seal	,REC,PLM,DMP,MRP,TGC,PCS,PDP,CRM,SRC
         * data_type		string	数据类型		必填
         * *0:其他1:知识库2:Notebook3:企工项目
         * classification_info	array	分类目录信息		必填
         * classification_no	string	目录编码		必填
         * classification_name	string	目录名称		必填
         * parent_node_no	string	父节点编码		必填
         * 可以为空，但是不能为 null
         * file_info	array	文件信息		必填
         * id	string	DMC ID		必填
         * database	string	数据位置		必填
         * classification_no	string	所属目录编码		必填
         * data_info	array	数据信息		非必填
         * key_word	string	键		必填
         * key_value	string	值		必填
         */
        JSONObject jsonObjectParam = new JSONObject();
        // data_source
        jsonObjectParam.put("data_source","athena-ania");
        jsonObjectParam.put("data_type","1");

        // classification_info:
        List<JSONObject> list = Lists.newArrayList();
        JSONObject jsonObjectType = new JSONObject();
        jsonObjectType.put("parent_node_no","");

        // A new Snowflake id is made on each call, so every sync creates its own "default"
        // classification. The same value is reused below as the file's classification_no, which is
        // what ties the file to this entry.
        long id = SnowflakeIdWorker.getInstance().newId();
        jsonObjectType.put("classification_no",String.valueOf(id));
        jsonObjectType.put("classification_name","default");
        list.add(jsonObjectType);
        jsonObjectParam.put("classification_info",list);

        // file_info
        List<JSONObject> listFileInfo = Lists.newArrayList();
        JSONObject jsonObjectFileInfo = new JSONObject();
        // The file's location comes from the configured bucket, not from the caller.
        jsonObjectFileInfo.put("database",envProperties.getBucket());
        jsonObjectFileInfo.put("classification_no",String.valueOf(id));
        jsonObjectFileInfo.put("id",dmcId);

        // data_info
        List<JSONObject> listDataInfo = Lists.newArrayList();
        JSONObject jsonObjectFileOtherInfo = new JSONObject();
        // data_info is optional according to the field notes above, but one fixed key/value entry
        // is always sent.
        jsonObjectFileOtherInfo.put("key_word","22");
        jsonObjectFileOtherInfo.put("key_value","22");
        listDataInfo.add(jsonObjectFileOtherInfo);
        jsonObjectFileInfo.put("data_info",listDataInfo);
        listFileInfo.add(jsonObjectFileInfo);

        jsonObjectParam.put("file_info",listFileInfo);

        // 同步文件
        HttpHeaders headers = new HttpHeaders();
        headers.set("token",userToken);
        headers.set("digi-middleware-auth-app", envProperties.getAppToken());
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("digi-kai-api-key", digiKaiChatApiKey);
        HttpEntity httpEntitys = new HttpEntity(jsonObjectParam, headers);
        // The response is mapped to JSONObject and not read. The empty map supplies URI variables,
        // and the path has no placeholders.
        restTemplate.exchange(envProperties.getKmoUri() + CHAT_FILE_SYNC_FILE_URL, HttpMethod.POST, httpEntitys, JSONObject.class, new HashMap<>());
    }

    /**
     * Returns a new map holding only dmc_bucket and dmc_id, copied from response.data. A key
     * missing from data becomes a null value in the result. testQa passes a source's dmc_id as
     * fileNo, so this resolves the id that a source reports to its stored bucket and id.
     */
    public Map fileDetail(String fileNo,String token) {
        // 获取 解析后的文件请求
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token",token);
        headers.set("digi-middleware-auth-app", envProperties.getAppToken());
        headers.set("digi-kai-api-key", digiKaiChatApiKey);
        FileDTO dto = new FileDTO();
        FileInfoDTO fileInfoDTO = new FileInfoDTO();
        fileInfoDTO.setFile_no(fileNo);
        dto.setFile_info(fileInfoDTO);
        HttpEntity<?> httpEntityForFileDetail = new HttpEntity(dto, headers);
        ResponseEntity<JSONObject> fileDetail = restTemplate.exchange(envProperties.getKmoUri() + FILE_DETAIL_BY_FILE_NO, HttpMethod.POST, httpEntityForFileDetail, new ParameterizedTypeReference<JSONObject>() { });
        JSONObject response = fileDetail.getBody().getJSONObject("response");
        Map data = (Map) response.get("data");
        String dmcBucket = (String)data.get("dmc_bucket");
        String dmcId = (String)data.get("dmc_id");
        Map map = Maps.newHashMap();
        map.put("dmc_bucket",dmcBucket);
        map.put("dmc_id",dmcId);
        return map;
    }


    /**
     * Sends the text of the user's message as one non-streaming question without history and
     * converts the reply. msg holds the answer, showType is 2 when no sources come back and 10
     * otherwise, and list holds a fileName/url entry for each source in root directory 1, 2 or 5.
     * Sources in any other directory are left out of list.
     */
    public JSONObject testQa(UserMessageActionContext userMessageActionContext, String token) throws Exception {
        JSONObject msgBody = userMessageActionContext.getImMessageLog().getMsgBody();
        // 文本
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("token",token);
        headers.set("digi-middleware-auth-app", envProperties.getAppToken());
        // The user's language is looked up with the sender's id from the message log. It feeds
        // both the Accept-Language header and the language field in the body.
        String athenaUserLanguage = iamHelper.getAthenaUserLanguage(token, userMessageActionContext.getImMessageLog().getFromUserId());
        // Underscores become hyphens for the header; for example, zh_CN is sent as zh-CN.
        headers.set("Accept-Language",athenaUserLanguage.replace("_","-"));
        headers.set("digi-kai-api-key", digiKaiChatApiKey);
        JSONObject jsonObject = new JSONObject();
        // 是否流式
        jsonObject.fluentPut("stream",false);
        // 问题
        jsonObject.fluentPut("question",(String)msgBody.get("text"));
        // 历史聊天记录
        jsonObject.fluentPut("historyFlag",false);
        jsonObject.fluentPut("historyList",null);
        // 跳过
        jsonObject.fluentPut("skipFile",false);
        // 目录编码 根目录 固定就好
        jsonObject.fluentPut("rootDirectory",3);
        // 语言zh 要上传给chaChat
        String language = athenaUserLanguage.equalsIgnoreCase(LocalsEnum.CN.getCode()) ? "简体中文" : "繁體中文";
        // Only a case-insensitive match with the CN locale code selects the simplified label.
        // Every other language, including non-Chinese ones, gets the traditional label.
        jsonObject.fluentPut("language",language);

        // 调用知识服务问答接口
        HttpEntity<?> httpEntityForFileDetail = new HttpEntity(jsonObject, headers);
        log.info("开始请求知识助理接口 url:{}",envProperties.getQaUri() + CHAT_FILE_QUESTION_URL_V2);
        // This request uses the QA base URI, unlike the other two requests, which use the KMO base
        // URI.
        ResponseEntity<JSONObject> fileDetail = restTemplate.exchange(envProperties.getQaUri() + CHAT_FILE_QUESTION_URL_V2, HttpMethod.POST, httpEntityForFileDetail, new ParameterizedTypeReference<JSONObject>() { });
        JSONObject response = fileDetail.getBody().getJSONObject("response");
        /**
         * {
         * "answer": "要发货检测单审核，可以遵循以下步骤：\n\n1. 登录公司i系统（办公OA系统），系统将自动跳转到BPM平台界面后进入审批界面。\n2. 发货检测单（要审批的单据）会展示在审批界面中。\n3. 选择一条检测单，然后进行审核即可。在审核权限较高时，可能需要提交给审核领班进行进一步的审批。",
         *     "file_info": [
         *         {
         *             "root_directory": "2",
         *             "score": 0.4764718529908377,
         *             "source": "workflow_sales_order_approve-20240110_154854_585_301_preview.pdf",
         *             "dmc_id": "48a466596a6b7c0f34d02313d8d35b76"
         *         },
         *         {
         *             "root_directory": "2",
         *             "score": 0.4760394905603132,
         *             "source": "workflow_purchase_returns_approve-20240110_154913_196_084_preview.pdf",
         *             "dmc_id": "30ec7aa9145ab8736bf0632bf3c4b2e7"
         *         }
         *     ]
         * }
         */
        Map data = (Map) response.get("data");
        String answer = MapUtils.getString(data,"answer");
        // file_info is serialized and parsed again so that each source arrives as a plain Map
        // whatever type fastjson gave the nested array.
        List<Map> mapList = JSONObject.parseArray(JSONObject.toJSONString(data.get("file_info")),Map.class);
        JSONObject jsonObjectReturn = new JSONObject();
        jsonObjectReturn.put("msg",answer);
        // showType starts at 10 and is changed to 2 only when the parsed list is null or empty. If
        // sources exist but none falls in directory 1, 2 or 5, showType stays 10 and list is
        // empty.
        jsonObjectReturn.put("showType",10);
        if(CollectionUtils.isEmpty(mapList)){
            jsonObjectReturn.put("showType",2);
        }else{
            List listFileInfo = Lists.newArrayList();
            for (Map mapFileInfo : mapList) {
                Map map = Maps.newHashMap();
                /**
                 * 返回需求 参照 服务管家
                 * {
                 *   "msg": "汽车报价单：报价单位名称、合同项目名称、购货商名称，产品名称(发动机、方向盘，这里读取的是BOM中的)、售价、选型等",
                 *   "showType": 10,
                 *   "list": [
                 *     {
                 *       "fileName": "[Excel]测试合同模板_1628570071974.xlsx",
                 *       "url": "{dmcPreview}EPHOENIX/online/preview/60e88c6208995fb7a377d325f72a55aa"
                 *     }
                 *   ]
                 * }
                 */
                /**
                 * 返回结果
                 * root_directory == 1 2 新增  url  str   get请求地址
                 * root_directory == 5 新增   url  str   get请求地址，需要调用文件详情接口获取 bucket 与 dmc_id
                 */
                map.put("fileName",MapUtils.getString(mapFileInfo,"source"));
                // MapUtils.getString turns a non-string value into a string, so a numeric 2 in the
                // reply still matches "2".
                String rootDirectory = MapUtils.getString(mapFileInfo, "root_directory");
                if("1".equals(rootDirectory) || "2".equals(rootDirectory)){
                    String dmcId = MapUtils.getString(mapFileInfo,"dmc_id");
                    map.put("id",dmcId);
                    // For directories 1 and 2, the bucket segment is the fixed literal and the
                    // answer's dmc_id is used directly. A dmc_id abc gives dmcPreview +
                    // KSC/online/preview/abc. Only these entries get an id key.
                    map.put("url",envProperties.getDmcPreview()+"KSC"+DMC_PREVIEW_URL_BUCKET_END+dmcId);
                    listFileInfo.add(map);
                }
                // root_directory == 5  新增   url
                if("5".equals(rootDirectory)){
                    String dmcId = MapUtils.getString(mapFileInfo,"dmc_id");
                    // Each directory-5 source costs one extra detail request. That request uses
                    // the token stored in the message's ext map, not the token argument. The URL
                    // is then built from the returned bucket and id rather than the answer's
                    // dmc_id.
                    Map mapBucketAndDmcId = fileDetail(dmcId,(String)userMessageActionContext.getImMessageLog().getMsgExt().get("token"));
                    map.put("url",envProperties.getDmcPreview()+(String)mapBucketAndDmcId.get("dmc_bucket")+"/online/preview/"+(String)mapBucketAndDmcId.get("dmc_id"));
                    listFileInfo.add(map);
                }
            }
            jsonObjectReturn.put("list",listFileInfo);
        }

        return jsonObjectReturn;
    }
}
