/*
 * Sends an application's synonyms, standard parameters, noun knowledge and habit knowledge to
 * remote HTTP services as JSON POSTs, with one method for each kind of data. Every push method
 * follows the same sequence: build the URL from a domain in ModuleConfig, get an integration token
 * for the DTO's current tenant from IamService, post with hutool, parse the JSON reply and check
 * its numeric "code", then write an agile log entry through LogUtils under a fresh message id.
 * Synonyms and standard parameters are first mapped into request VOs by the two parse methods,
 * while the knowledge lists are posted unchanged. Scrumbi replies count as successful only with
 * code 200, and the rh call only with code 0.
 */
package com.drarenor.athena.athena_deployer_service.http.scrumbi;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.DeleteData;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.DictionaryWordHttpVo;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.PushSynonymDto;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.RHSynonymHttpVo;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.StandardParams;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.Synonym;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.SynonymHttpVo;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.UpsertData;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.util.LogUtils;
import com.drarenor.athena.athena_deployer_service.util.SynonymUtil;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton whose only fields are the injected collaborators and constants below, none of
 * which any method writes, so concurrent pushes share no mutable state.
 */
@Slf4j
@Component
public class ScrumbiApiHelper {
    /**
     * Operation paths that go inside the request body through SynonymUtil.generateRHHttpVo. They
     * are not request URLs: both pushSynonymToAI calls post to the same /api/ai/RequestHDL
     * endpoint.
     */
    public final static String UPSERT = "es/metadata/upsert";
    public final static String DELETE = "es/metadata/delete";
    /**
     * Supplies the base domains: getScrumbi() for the four scrumbi pushes and getRh() for
     * pushSynonymToAI.
     */
    @Autowired
    private ModuleConfig moduleConfig;
    /**
     * Issues the tenant-scoped integration token sent in the "token" header of every request.
     */
    @Autowired
    private IamService iamService;
    /**
     * Read from the rest-url.appToken property and sent only by pushSynonymToAI, as the
     * digi-middleware-auth-app header.
     */
    @Value("${rest-url.appToken}")
    private String appToken;
    public void pushSynonym(PushSynonymDto data){
        // String.format fills the first template with the rejected reply JSON and the second with
        // the message of any exception caught below.
        String message = "调用语义接口异常，失败原因:%s";
        String timeout = "调用语义接口超时，失败原因:%s";
        String url = moduleConfig.getScrumbi().getDomain()+"/scrumbi/pushAppStandardWord";
        // A fastUUID has 36 characters; removing its four hyphens leaves a 32-character id. The
        // same id is used in every log entry of this call and shown in the user hint, so a support
        // request can be matched to the logs.
        String messageId = IdUtil.fastUUID().replace("-", "");
        try{
            // The conversion runs inside the try, so a malformed synonym entry is reported like a
            // network failure, under the 504 code. Null or empty synonyms give an empty list,
            // which is still posted as "[]".
            List<SynonymHttpVo> list = this.parseSynonymHttpVo(data.getSynonyms(),data.getVersion());
            String tenantId = data.getCurrTenantId();
            String token = iamService.getIntegrationToken(tenantId);
            Map<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json; charset=UTF-8");
            headers.put("token",token);
            // Logs only the number of entries, not the payload.
            log.info("开始向同义词库推送数据，推送数据的地址为:{}推送的数据为:{}",url,list.size());
            String bodyStr = HttpUtil.createRequest(Method.POST,url).addHeaders(headers).body(JSON.toJSONString(list)).execute().body();
            log.info("开始向同义词库推送数据 response:{}",bodyStr);
            JSONObject jsonObject = JSON.parseObject(bodyStr);
            // getInteger returns an Integer that is unboxed for this comparison, so a reply with
            // no "code" throws NullPointerException and is handled by the catch block. Only
            // exactly 200 counts as success.
            if(jsonObject.getInteger("code")!=200){
                log.info("同义词库推送数据失败，推送数据的地址为:{},推送异常信息:{}",url,jsonObject);
                LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushSynonym",
                        LogUtils.AADCS_500_0009,JSON.toJSONString(data),String.format(message,JSON.toJSONString(jsonObject)),
                        String.format("请联系平台管理员，并提供消息序列号（%s）",messageId),
                        messageId);
                // This exception is caught by the catch block of the same method, so a rejection
                // also writes an AADCS_504_0003 entry and is rethrown as a new BusinessException
                // carrying the reply JSON as its message.
                throw new BusinessException(jsonObject.toJSONString());
            }
            LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushSynonym",
                    LogUtils.SUCCESS,JSON.toJSONString(data),JSON.toJSONString(jsonObject),"",
                    messageId);

        }catch (Exception e){
            // Every Exception thrown above ends up here: request errors, parse errors and the
            // rejection thrown above. It is logged and rethrown, so callers receive a
            // BusinessException with the original message.
            log.info("同义词库推送数据失败，推送数据的地址为:{},推送异常信息:{}",url,e.getMessage());
            LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushSynonym",
                    LogUtils.AADCS_504_0003,JSON.toJSONString(data),String.format(timeout,e.getMessage()),
                    String.format("请等待30秒再重试，如果没有恢复，请联系平台管理员检查%s服务",
                            LogUtils.THIRD_SCRUMBI),
                    messageId);
            throw new BusinessException(e.getMessage());
        }
    }

    /**
     * Replaces the assistant's whole synonym set in two calls to the same URL: a DELETE for the
     * app code, then an UPSERT of every synonym. If the delete is rejected, the method logs it and
     * throws without inserting, so the old data stays. If
     * the delete succeeds and the insert fails, the app is left with no synonyms.
     */
    public void pushSynonymToAI(PushSynonymDto data){
        String message = "调用大AI接口异常，失败原因:%s";
        String timeout = "调用大AI接口超时，失败原因:%s";
        String messageId = IdUtil.fastUUID().replace("-", "");
        String url = moduleConfig.getRh().getDomain()+"/api/ai/RequestHDL";
        try {
            List<JSONObject> synonyms = data.getSynonyms();
            String tenantId = data.getCurrTenantId();
            String token = iamService.getIntegrationToken(tenantId);
            Map<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json; charset=UTF-8");
            headers.put("token",token);
            // The same integration token is sent twice, as "token" and as
            // digi-middleware-auth-user.
            headers.put("digi-middleware-auth-user",token);
            headers.put("digi-middleware-auth-app",appToken);

            // This check runs after the token fetch, so an empty push still calls IamService. It
            // then returns before the DELETE, so the remote synonyms are left as they were rather
            // than cleared.
            if (CollectionUtils.isEmpty(synonyms)){
                return;
            }
            RHSynonymHttpVo httpVo = new RHSynonymHttpVo();
            // Created here but filled only after the delete has succeeded.
            List<UpsertData> upsertDataList = new ArrayList<>();
            DeleteData deleteData = new DeleteData();
            deleteData.setAssistant_id(data.getAppCode());
            // The delete request carries a single DeleteData whose assistant_id is the app code,
            // together with a null upsert list.
            SynonymUtil.generateRHHttpVo(httpVo,
                    DELETE,
                    null,
                    ListUtil.toList(deleteData),
                    data.getVersion());

            // A serialize-and-parse round trip turns the VO into a JSONObject. That object is both
            // the request body and the payload recorded in the agile log.
            JSONObject deleteJsonObject = JSON.parseObject(JSON.toJSONString(httpVo));
            String deleteBodyStr = HttpUtil.createRequest(Method.POST,url).addHeaders(headers).body(JSON.toJSONString(deleteJsonObject)).execute().body();
            log.info("开始删除同义词数据 response:{}",deleteBodyStr);
            JSONObject deleteResJSONObject = JSON.parseObject(deleteBodyStr);
            // The delete succeeds only when the outer "code" and the nested data.code are both 0.
            // A missing "data" object or code throws NullPointerException, which the catch block
            // reports as AADCS_504_0004.
            if(!(deleteResJSONObject.getInteger("code")==0&&deleteResJSONObject.getJSONObject("data").getInteger("code")==0)){
                log.error("删除同义词数据失败，删除同义词数据地址为:{},推送异常信息:{}",url,deleteResJSONObject);
                LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushSynonymToAI.delete",
                        LogUtils.AADCS_500_0010,JSON.toJSONString(deleteJsonObject),String.format(message,JSON.toJSONString(deleteResJSONObject)),
                        String.format("请联系平台管理员，并提供消息序列号（%s）",messageId),
                        messageId);
                // Caught by this method's own catch block, which logs a second entry and rethrows.
                throw new BusinessException(deleteResJSONObject.toJSONString());
            }
            LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushSynonymToAI.delete",
                    LogUtils.SUCCESS,JSON.toJSONString(deleteJsonObject),JSON.toJSONString(deleteResJSONObject),"",
                    messageId);
            // A separate VO for the insert, so nothing set for the delete request carries over.
            RHSynonymHttpVo insertHttpVo = new RHSynonymHttpVo();
            for (JSONObject synonymObj : synonyms) {
                // Each raw JSONObject is serialized again and bound to Synonym before it is
                // converted, and the input order is kept in upsertDataList.
                Synonym synonym = JSON.parseObject(JSON.toJSONString(synonymObj), Synonym.class);
                UpsertData upsertData = SynonymUtil.synonymToUpsertData(synonym);
                upsertDataList.add(upsertData);
            }
            // Mirrors the delete call: the UPSERT path with the filled list and a null delete
            // list.
            SynonymUtil.generateRHHttpVo(insertHttpVo,UPSERT,
                    upsertDataList,
                    null,
                    data.getVersion());
            JSONObject insertJsonObject = JSON.parseObject(JSON.toJSONString(insertHttpVo));
            log.info("开始向大AI推送同义词数据，推送数据的地址为:{}",url);
            String insertBodyStr = HttpUtil.createRequest(Method.POST,url).addHeaders(headers).body(JSON.toJSONString(insertJsonObject)).execute().body();
            log.info("开始向大AI推送同义词数据 response:{}",insertBodyStr);
            JSONObject insertResJsonObject = JSON.parseObject(insertBodyStr);
            // Unlike the delete check, this looks only at the outer "code" and ignores any nested
            // data.code.
            if(insertResJsonObject.getInteger("code")!=0){
                log.error("向大AI推送同义词数据失败，推送数据的地址为:{},推送异常信息:{}",url,insertResJsonObject);
                LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushSynonymToAI.insert",
                        LogUtils.AADCS_500_0011,JSON.toJSONString(insertJsonObject),String.format(message,JSON.toJSONString(insertResJsonObject)),
                        String.format("请联系平台管理员，并提供消息序列号（%s）",messageId),
                        messageId);
                // Like the delete rejection, this is caught below and also produces an
                // AADCS_504_0004 entry.
                throw new BusinessException(insertResJsonObject.toJSONString());
            }
            LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushSynonymToAI.insert",
                    LogUtils.SUCCESS,JSON.toJSONString(insertJsonObject),JSON.toJSONString(insertResJsonObject),"",
                    messageId);
        }catch (Exception e){
            // Here the exception message fills the message template, and the timeout template,
            // filled with LogUtils.THIRD_AI, becomes the hint text.
            log.error("向大AI推送同义词数据失败，推送数据的地址为：{}，推送异常信息：{}",url,e.getMessage());
            LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushSynonymToAI",
                    LogUtils.AADCS_504_0004,JSON.toJSONString(data),String.format(message,e.getMessage()),
                    String.format(timeout,LogUtils.THIRD_AI),
                    messageId);
            throw new BusinessException(e.getMessage());
        }
    }
    /**
     * Maps raw synonym JSON to scrumbi request VOs one-to-one, in input order. Null or empty input
     * returns a new empty list. Public, and used by pushSynonym.
     */
    public List<SynonymHttpVo> parseSynonymHttpVo(List<JSONObject> synonymList,String version){
        List<SynonymHttpVo> synonymHttpVos = new ArrayList<>();
        if(CollectionUtils.isEmpty(synonymList)){
            return synonymHttpVos;
        }
        for(JSONObject jsonObject:synonymList){
            Synonym synonym = JSONObject.parseObject(JSON.toJSONString(jsonObject),Synonym.class);
            SynonymHttpVo httpVo = new SynonymHttpVo();
            // The id joins code and version: code "S01" with version "2" gives "S01_2". A null
            // code becomes "null_2" through string concatenation.
            httpVo.setId(synonym.getCode()+"_"+version);
            httpVo.setVersion(version);
            httpVo.setDescription(synonym.getDescription());
            httpVo.setEntity_type(synonym.getEntityTypeName());
            httpVo.setApplication_code(synonym.getAppCode());
            httpVo.setStandard_name(synonym.getProperNoun());
            // The zh_CN value becomes synonyms, and properNoun (above) becomes standard_name.
            httpVo.setSynonyms(synonym.getZh_CN());
            httpVo.setDel_flag(synonym.getDelFlag());
            synonymHttpVos.add(httpVo);
        }
        return synonymHttpVos;
    }

    /**
     * Same flow as pushSynonym, against /scrumbi/pushDictionary, but it never throws. A reply
     * other than 200, or any exception, is logged and the method returns normally, so the caller
     * carries on whatever the outcome.
     */
    public void pushStandardParams(PushSynonymDto standardParams) {
        String message = "调用语义接口异常，失败原因:%s";
        String timeout = "调用语义接口超时，失败原因:%s";
        String messageId = IdUtil.fastUUID().replace("-", "");
        String url = moduleConfig.getScrumbi().getDomain()+"/scrumbi/pushDictionary";
        try {
            List<DictionaryWordHttpVo> list = this.parseDictionaryHttpVo(standardParams.getStandardParams(), standardParams.getVersion());
            String tenantId = standardParams.getCurrTenantId();
            String token = iamService.getIntegrationToken(tenantId);
            Map<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json; charset=UTF-8");
            headers.put("token",token);
            log.info("开始推送标准参数数据，推送数据的地址为:{},推送的数据为:{}",url,list.size());
            String bodyStr = HttpUtil.createRequest(Method.POST,url).addHeaders(headers).body(JSON.toJSONString(list)).execute().body();
            log.info("开始推送标准参数数据 response:{}",bodyStr);
            JSONObject jsonObject = JSON.parseObject(bodyStr);
            // The same unboxing applies here: a reply with no code throws NullPointerException and
            // is logged under AADCS_504_0005.
            if(jsonObject.getInteger("code")!=200){
                LogUtils.buildAgileLog(standardParams.getAppCode(), LogUtils.MODULE_AADCS,"pushStandardParams",
                        LogUtils.AADCS_500_0012,JSON.toJSONString(standardParams),String.format(message,JSON.toJSONString(jsonObject)),
                        String.format("请联系平台管理员，并提供消息序列号（%s）",messageId),
                        messageId);
                log.info("同义词库推送数据失败，推送数据的地址为:{},推送异常信息:{}", url, jsonObject);
                // Returning here skips the success log entry below.
                return;
            }
            LogUtils.buildAgileLog(standardParams.getAppCode(), LogUtils.MODULE_AADCS,"pushStandardParams",
                    LogUtils.SUCCESS,JSON.toJSONString(standardParams),JSON.toJSONString(jsonObject),"",
                    messageId);
        }catch (Exception e){
            LogUtils.buildAgileLog(standardParams.getAppCode(), LogUtils.MODULE_AADCS,"pushStandardParams",
                    LogUtils.AADCS_504_0005,JSON.toJSONString(standardParams),String.format(timeout,e.getMessage()),
                    String.format("请等待30秒再重试，如果没有恢复，请联系平台管理员检查%s服务",
                            LogUtils.THIRD_SCRUMBI),
                    messageId);
            // The exception is only logged here and is not rethrown.
            log.info("推送标准参数数据失败，推送数据的地址为："+url+"推送异常信息"+e.getMessage());
        }
    }
    /**
     * Every entry takes the version of the call. The namespace becomes applicationCode, data_type
     * becomes type, data_name becomes name, and name becomes title. Null or empty input returns an
     * empty list.
     */
    private List<DictionaryWordHttpVo> parseDictionaryHttpVo(List<JSONObject> standardParams,String version)  {
        List<DictionaryWordHttpVo> args = new ArrayList<>();
        if(CollectionUtils.isEmpty(standardParams)){
           return args;
        }
        for(JSONObject jsonObject:standardParams){
            StandardParams standardParam = JSONObject.parseObject(JSON.toJSONString(jsonObject), StandardParams.class);
            DictionaryWordHttpVo arg = new DictionaryWordHttpVo();
            arg.setApplicationCode(standardParam.getAthena_namespace());
            arg.setVersion(version);
            arg.setType(standardParam.getData_type());
            arg.setName(standardParam.getData_name());
            arg.setTitle(standardParam.getName());
            args.add(arg);
        }
        return args;
    }
    /**
     * Posts the noun-knowledge list unchanged, expecting code 200. Failures are handled as in
     * pushSynonym and reuse its codes AADCS_500_0009 and AADCS_504_0003, so only the operation
     * name tells these log entries apart.
     */
    public void pushNounKnowledge(PushSynonymDto data){
        String message = "调用语义接口异常，失败原因:%s";
        String timeout = "调用语义接口超时，失败原因:%s";
        String url = moduleConfig.getScrumbi().getDomain()+"/scrumbi/nounKnowledge/push";
        String messageId = IdUtil.fastUUID().replace("-", "");
        try{
            List<JSONObject> nounKnowledge = data.getNounKnowledge();
            String tenantId = data.getCurrTenantId();
            String token = iamService.getIntegrationToken(tenantId);
            Map<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json; charset=UTF-8");
            headers.put("token",token);
            // size() is called directly on the list, so a null nounKnowledge throws
            // NullPointerException here, before any request, and is reported by the catch block as
            // a 504 failure.
            log.info("开始向名词知识库推送数据，推送数据的地址为:{}推送的数据为:{}",url,nounKnowledge.size());
            String bodyStr = HttpUtil.createRequest(Method.POST,url).addHeaders(headers).body(JSON.toJSONString(nounKnowledge)).execute().body();
            log.info("开始向名词知识库推送数据 response:{}",bodyStr);
            JSONObject jsonObject = JSON.parseObject(bodyStr);
            if(jsonObject.getInteger("code")!=200){
                log.info("名词知识推送失败，推送数据的地址为:{},推送异常信息:{}",url,jsonObject);
                LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushNounKnowledge",
                        LogUtils.AADCS_500_0009,JSON.toJSONString(data),String.format(message,JSON.toJSONString(jsonObject)),
                        String.format("请联系平台管理员，并提供消息序列号（%s）",messageId),
                        messageId);
                // As in pushSynonym, this is caught immediately below, logged again and rethrown.
                throw new BusinessException(jsonObject.toJSONString());
            }
            LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushNounKnowledge",
                    LogUtils.SUCCESS,JSON.toJSONString(data),JSON.toJSONString(jsonObject),"",
                    messageId);

        }catch (Exception e){
            log.info("名词知识推送失败，推送数据的地址为:{},推送异常信息:{}",url,e.getMessage());
            LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushNounKnowledge",
                    LogUtils.AADCS_504_0003,JSON.toJSONString(data),String.format(timeout,e.getMessage()),
                    String.format("请等待30秒再重试，如果没有恢复，请联系平台管理员检查%s服务",
                            LogUtils.THIRD_SCRUMBI),
                    messageId);
            throw new BusinessException(e.getMessage());
        }
    }
    /**
     * Identical to pushNounKnowledge apart from the /habitualKnowledge/push path and the
     * habitKnowledge list. It uses the same error codes, so the operation name is what
     * distinguishes its log entries.
     */
    public void pushHabitKnowledge(PushSynonymDto data){
        String message = "调用语义接口异常，失败原因:%s";
        String timeout = "调用语义接口超时，失败原因:%s";
        String url = moduleConfig.getScrumbi().getDomain()+"/scrumbi/habitualKnowledge/push";
        String messageId = IdUtil.fastUUID().replace("-", "");
        try{
            List<JSONObject> habitKnowledge = data.getHabitKnowledge();
            String tenantId = data.getCurrTenantId();
            String token = iamService.getIntegrationToken(tenantId);
            Map<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json; charset=UTF-8");
            headers.put("token",token);
            // A null habitKnowledge list fails on size() before any request is sent, and the catch
            // block reports it.
            log.info("开始向习惯知识库推送数据，推送数据的地址为:{}推送的数据为:{}",url,habitKnowledge.size());
            String bodyStr = HttpUtil.createRequest(Method.POST,url).addHeaders(headers).body(JSON.toJSONString(habitKnowledge)).execute().body();
            log.info("开始向习惯知识库推送数据 response:{}",bodyStr);
            JSONObject jsonObject = JSON.parseObject(bodyStr);
            if(jsonObject.getInteger("code")!=200){
                log.info("习惯知识推送失败，推送数据的地址为:{},推送异常信息:{}",url,jsonObject);
                LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushHabitKnowledge",
                        LogUtils.AADCS_500_0009,JSON.toJSONString(data),String.format(message,JSON.toJSONString(jsonObject)),
                        String.format("请联系平台管理员，并提供消息序列号（%s）",messageId),
                        messageId);
                // Caught by the catch block below, which writes the AADCS_504_0003 entry and
                // rethrows.
                throw new BusinessException(jsonObject.toJSONString());
            }
            LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushHabitKnowledge",
                    LogUtils.SUCCESS,JSON.toJSONString(data),JSON.toJSONString(jsonObject),"",
                    messageId);
            }catch (Exception e){
            // Any Exception raised in the try, including the rejection above, is logged and
            // rethrown as BusinessException.
            log.info("习惯知识推送失败，推送数据的地址为:{},推送异常信息:{}",url,e.getMessage());
            LogUtils.buildAgileLog(data.getAppCode(), LogUtils.MODULE_AADCS,"pushHabitKnowledge",
                    LogUtils.AADCS_504_0003,JSON.toJSONString(data),String.format(timeout,e.getMessage()),
                    String.format("请等待30秒再重试，如果没有恢复，请联系平台管理员检查%s服务",
                            LogUtils.THIRD_SCRUMBI),
                    messageId);
            throw new BusinessException(e.getMessage());
        }
    }

}
