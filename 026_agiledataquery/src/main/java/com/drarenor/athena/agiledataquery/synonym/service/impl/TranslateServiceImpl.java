/*
 * Wraps an HTTP translation service. Request bodies carry a "content" payload and a "convertTypes"
 * list, are posted to translationUrl plus one of two endpoint paths, and the replies are reshaped
 * into per-key locale maps. Several public methods go through callTranslateService, which asks
 * only for "zh2Hant" and returns null on failure. Several others go through translateCustom, which
 * hands back its re-parsed input when the reply signals failure. translation alone uses the
 * injected RestTemplate and picks the conversion direction from the current user's locale. The two
 * private helpers walk nested JSON objects and arrays recursively to remove "language" keys or to
 * copy "lang" values under "language".
 */
package com.drarenor.athena.agiledataquery.synonym.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.parser.Feature;
import com.drarenor.athena.agiledataquery.domain.definition.actions.MultiLanguageDTO;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.synonym.dto.BaseResultDTO;
import com.drarenor.athena.agiledataquery.synonym.enums.OperationEnum;
import com.drarenor.athena.agiledataquery.synonym.service.TranslateService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;
import com.drarenor.athena.agiledataquery.utils.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class TranslateServiceImpl implements TranslateService {
    private static final Logger log = LoggerFactory.getLogger(TranslateServiceImpl.class);
    /**
     * TRANSLATE_API is appended to translationUrl by callTranslateService, translate and
     * translation; TRANSLATE_CUSTOM_API is used only by translateCustom.
     */
    public static final String TRANSLATE_API = "/restful/service/translater/IDWTranslateService/translate";
    public static final String TRANSLATE_CUSTOM_API = "/restful/service/translater/IDWTranslateService/translateCustom";

    @Autowired
    RestTemplate restTemplate;
    /**
     * Base address read from the translateUrl property; each request URL is this value joined
     * directly to one of the paths above, with no separator added.
     */
    @Value("${translateUrl}")
    private String translationUrl;

    /**
     * 调用翻译服务获取多语言
     *
     * @return Map/key:fieldId,[zh_CN,zh_TW,en_US to value]
     */
    @Override
    public Map<String, Map<String, MultiLanguageDTO>> translateBatch(Map<String, String> content,String key) throws IOException {
        // 调用翻译服务获取多语言
        JSONObject zh2Hant = callTranslateService(content);
        // Null means the reply was empty or its status was not 200; the caller gets an empty map
        // instead of an exception.
        if(Objects.isNull(zh2Hant)){
            log.error("fail to call translate service");
            return new HashMap<>();
        }
        Map<String, Map<String, MultiLanguageDTO>> langMap = new HashMap<>();
        // Example: content {"f1":"名称"} with key "label" yields {"f1":{"label":dto}}, where en_US
        // and zh_CN both hold "名称" and zh_TW holds the service value under "f1", or null if the
        // reply has no such key.
        for (Map.Entry<String, String> entry : content.entrySet()) {
            MultiLanguageDTO multiLanguageDTO = new MultiLanguageDTO();
            multiLanguageDTO.setEn_US(entry.getValue());
            multiLanguageDTO.setZh_TW(zh2Hant.getString(entry.getKey()));
            multiLanguageDTO.setZh_CN(entry.getValue());
            Map<String, MultiLanguageDTO> keyLang = new HashMap<>();
            // The inner map has a single entry, so every field is stored under the same
            // caller-supplied key.
            keyLang.put(key,multiLanguageDTO);
            langMap.put(entry.getKey(),keyLang);
        }
        return langMap;
    }


    /**
     * 调用翻译服务获取多语言
     *
     * @return Map/key:fieldId,value:[key:locale,value]
     */
    @Override
    public Map<String,Map<String,Map<String,String>>> translateBatchToMap(Map<String, String> content,String key) throws IOException {
        // 调用翻译服务获取多语言
        JSONObject zh2Hant = callTranslateService(content);
        // Same failure handling as translateBatch, but no error is logged.
        if(Objects.isNull(zh2Hant)){
            return new HashMap<>();
        }
        Map<String,Map<String,Map<String,String>>> langMap = new HashMap<>();
        // Same shape as translateBatch, but each locale value sits in a plain map keyed by the
        // locale strings.
        for (Map.Entry<String, String> entry : content.entrySet()) {
                Map<String, String> lang = new HashMap<>();
                lang.put("en_US",entry.getValue());
                lang.put("zh_TW",zh2Hant.getString(entry.getKey()));
                lang.put("zh_CN",entry.getValue());
                Map<String,Map<String,String>> keyLang = new HashMap<>();
                keyLang.put(key,lang);
                langMap.put(entry.getKey(),keyLang);
          }
        return langMap;
    }

    /**
     * 调用翻译服务方法
     */
    private JSONObject callTranslateService(Map<String, String> content) throws IOException {
        // The body becomes {"content": content, "convertTypes": ["zh2Hant"]}; the reply is
        // expected to hold status and response.data.zh2Hant.
        String url = translationUrl + TRANSLATE_API;
        JSONObject req = new JSONObject();
        req.put("content", content);
        String[] convertTypes = {"zh2Hant"};
        req.put("convertTypes",convertTypes);
        String response = Utils.postJson(url,null,req);
        // A null or empty reply string is treated like a non-200 status: null is returned and
        // callers read it as failure.
        if (StringUtils.isEmpty(response)) {
            return null;
        }
        JSONObject jsonObject = JSONObject.parseObject(response);
        Integer status = jsonObject.getInteger("status");
        if (status != 200) {
            return null;
        }
        // Only the zh2Hant object is returned, keyed by the same keys as the input content map.
        JSONObject data = jsonObject.getJSONObject("response").getJSONObject("data");
        return data.getJSONObject("zh2Hant");
    }

    /**
     * 调用translate接口
     * 获取翻译结果
     */
    @Override
    public JSONObject translate(JSONObject param) throws IOException {
        // param is posted unchanged, so the caller must supply content and convertTypes itself.
        String url = translationUrl + TRANSLATE_API;
        String response = Utils.postJson(url,null,param);
        // Unlike callTranslateService, failures throw DWBusinessException, and a non-200 reply
        // passes on the service's errorMessage.
        if (StringUtils.isEmpty(response)) {
            throw new DWBusinessException("Request for translation interface failed");
        }
        JSONObject jsonObject = JSONObject.parseObject(response);
        Integer status = jsonObject.getInteger("status");
        if (status != 200) {
            throw new DWBusinessException(jsonObject.getString("errorMessage"));
        }
        JSONObject data = jsonObject.getJSONObject("response").getJSONObject("data");
        // The whole data object is returned, so results for every requested conversion type stay
        // available.
        return data;
    }

    /**
     * 调用自定义自定义转换translateCustom接口
     */
    @Override
    public JSONObject translateCustom(JSONObject param) throws IOException {
        // 将浮点类型不作为BigDecimal类型解析，解析后总数返回浮点类型
        int disableDecimalFeature = JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.getMask();
        // Parsing produces a new object, so the caller's param is not modified, and this
        // reassigned copy is what gets returned if the call fails.
        param = JSONObject.parseObject(param.toJSONString(),JSONObject.class, disableDecimalFeature);
        JSONObject jsonObject = new JSONObject();
        // The whole param is nested under "content", including any content and convertTypes of its
        // own, as getTranslateLang builds them; only zh2Hant is requested at this outer level.
        jsonObject.put("content",param);
        String[] convertTypes = {"zh2Hant"};
        jsonObject.put("convertTypes",convertTypes);
        String url = translationUrl + TRANSLATE_CUSTOM_API;

        String response = Utils.postJson(url,null,jsonObject);

        if (StringUtils.isEmpty(response)) {
            throw new DWBusinessException("Request for translation interface failed");
        }

        // 将浮点类型不作为BigDecimal类型解析，解析后总数返回浮点类型
        JSONObject result = JSONObject.parseObject(response,JSONObject.class,disableDecimalFeature);
        Integer status = result.getInteger("status");
        Object eval = JSONPath.eval(result, "response.success");
        // Success needs status 200 and a response.success flag that is present and true. On
        // failure the error is logged and the re-parsed input is returned instead of throwing.
        if (status != 200 || ObjectUtils.isEmpty(eval) || !(boolean)eval) {
            log.error("Request for translation interface failed, errorMessage : " + result.getString("errorMessage"));
            return param;
        }
        JSONObject data = result.getJSONObject("response").getJSONObject("data");
        // Callers such as getTranslateLang look for a "lang" object inside this data.
        return data;
    }


    /**
     * Returns the raw zh2Hant object keyed like content, or null when callTranslateService fails.
     */
    @Override
    public JSONObject translateBatchToMap(Map<String, String> content) throws IOException {


        // 调用翻译服务获取多语言
        JSONObject zh2Hant = callTranslateService(content);
        if(Objects.isNull(zh2Hant)){
            return null;
        }
        return zh2Hant;
    }

    @Override
    public Map<String, Map<String, String>> getTranslateLang(String content,String key) throws IOException {
        // The result always holds exactly one entry, under key.
        Map<String, Map<String, String>> result = new HashMap<>();
        Map<String, String> langResult = new HashMap<>();
        JSONObject jo = new JSONObject();
        jo.put("content", content);
        jo.put("convertTypes", Arrays.asList("zh2Hant", "zh2En"));
        // jo becomes the "content" of translateCustom's request, asking for zh2Hant and zh2En. On
        // failure translateCustom returns jo itself, which has no "lang", so the fallback branch
        // below runs.
        JSONObject jsonObject = translateCustom(jo);

        JSONObject lang = jsonObject.getJSONObject("lang");
        // In the fallback all three locales carry the untranslated input.
        if (Objects.isNull(lang)){
            langResult.put("zh_CN",content);
            langResult.put("zh_TW",content);
            langResult.put("en_US",content);
        } else {
            langResult.put("zh_CN",lang.getJSONObject("content").getString("zh_CN"));
            langResult.put("zh_TW",lang.getJSONObject("content").getString("zh_TW"));
            langResult.put("en_US",lang.getJSONObject("content").getString("zh_CN"));
        }
        result.put(key,langResult);
        return result;
    }


    /**
     * 调用翻译服务获取多语言
     *
     * @return Map/key:fieldId,[zh_CN,zh_TW,en_US to value]
     */
    @Override
    public Map<String, MultiLanguageDTO> getTranslateMultiLanguageDTO(Map<String, String> content) throws IOException {
        // 调用翻译服务获取多语言
        JSONObject zh2Hant = callTranslateService(content);
        // Same mapping as translateBatch, but without the outer key level.
        if(Objects.isNull(zh2Hant)){
            log.error("fail to call translate service");
            return new HashMap<>();
        }
        Map<String, MultiLanguageDTO> langMap = new HashMap<>();
        for (Map.Entry<String, String> entry : content.entrySet()) {
            MultiLanguageDTO multiLanguageDTO = new MultiLanguageDTO();
            multiLanguageDTO.setEn_US(entry.getValue());
            multiLanguageDTO.setZh_TW(zh2Hant.getString(entry.getKey()));
            multiLanguageDTO.setZh_CN(entry.getValue());
            langMap.put(entry.getKey(),multiLanguageDTO);
        }
        return langMap;
    }

    @Override
    public Map translation(List<String> key, Boolean localeIsTarget) {
        // Only zh_CN and zh_TW locales, compared case-insensitively, set convertTypes; for any
        // other locale the request is sent without convertTypes.
        String locale = AthenaUserLocal.getLocale();
        HttpHeaders headers = new HttpHeaders();
        String requestUrl = translationUrl + TRANSLATE_API;
        Map<String, Object> requestMap = new HashMap<>();
        // Example: under locale zh_CN, localeIsTarget true requests zh2Hans and false requests
        // zh2Hant; zh_TW swaps the two.
        if ("zh_CN".equalsIgnoreCase(locale)) {
            requestMap.put("convertTypes", Collections.singletonList(localeIsTarget ? "zh2Hans" : "zh2Hant"));
        }
        if ("zh_TW".equalsIgnoreCase(locale)) {
            requestMap.put("convertTypes", Collections.singletonList(localeIsTarget ? "zh2Hant" : "zh2Hans"));
        }
        Map<String, Object> content = new ConcurrentHashMap<>();
        // Each string maps to itself, so the reply data is keyed by the original text and
        // duplicate strings collapse into one entry; ConcurrentHashMap throws NullPointerException
        // on a null element.
        for (String k : key) {
            content.put(k, k);
        }
        requestMap.put("content", content);
        HttpEntity<Map> requestEntity = new HttpEntity<>(requestMap, headers);
        ResponseEntity<BaseResultDTO<Object>> exchange = restTemplate.exchange(requestUrl, HttpMethod.POST, requestEntity, new ParameterizedTypeReference<BaseResultDTO<Object>>() {
        });
        // The body is checked through checkResponse with the label "translationUrl"; its result is
        // cast to a Map and its "data" entry returned.
        Map translationMap = (Map) exchange.getBody().checkResponse("translationUrl");
        return (Map) translationMap.get("data");
    }

    /**
     * 获取翻译语言
     */
    @Override
    public String getTranslateLocale(String content, String locale) throws IOException {
        // Same request as getTranslateLang. The result is lang.content[locale], null if that
        // locale key is absent; when translateCustom fails it returns jo, which lacks "lang", so
        // the original content comes back.
        JSONObject jo = new JSONObject();
        jo.put("content", content);
        jo.put("convertTypes", Arrays.asList("zh2Hant", "zh2En"));
        JSONObject jsonObject = translateCustom(jo);
        JSONObject lang = jsonObject.getJSONObject("lang");
        if (null == lang){
            return content;
        }
        return lang.getJSONObject("content").getString(locale);
    }

    @Override
    public String getTranslateLocaleByOperation(String content, String locale, String operation) throws IOException {
        // Only the GET operation code triggers translation; any other value, null included,
        // returns content unchanged.
        if (!OperationEnum.GET.getCode().equals(operation)){
            return content;
        }
        JSONObject jo = new JSONObject();
        jo.put("content", content);
        jo.put("convertTypes", Arrays.asList("zh2Hant", "zh2En"));
        JSONObject jsonObject = translateCustom(jo);
        JSONObject lang = jsonObject.getJSONObject("lang");
        if (null == lang){
            return content;
        }
        return lang.getJSONObject("content").getString(locale);
    }

    @Override
    public List<Object> translateCustomInList(List<Object> paramList) throws IOException {
      // No convertTypes is set here, so only the outer zh2Hant added by translateCustom applies.
      JSONObject jo = new JSONObject();
        jo.put("content", paramList);
        JSONObject jsonObject = translateCustom(jo);
        // Reads "content" from the returned data, or from jo itself on failure, which is the
        // original list. It is serialized and re-parsed into a List, and a null or empty result
        // falls back to paramList.
        List<Object> result = JSONArray.parseArray(JSON.toJSONString(jsonObject.get("content")), Object.class);
        if (!ObjectUtils.isEmpty(result)){
            return result;
        } else {
            return paramList;
        }
    }

        /**
         * Removes every "language" key from param and its nested objects, including objects held
         * directly in arrays; arrays nested inside arrays are not descended.
         */
        private void handleJsonparam(JSONObject param){
        Set<String> keySet = param.keySet();
        // The keys are copied to an array first, so removing entries does not disturb iteration
        // over the live key set.
        List keyList = Arrays.asList(keySet.toArray());
        for(int i = 0;i<keyList.size();i++){
            String key = (String)keyList.get(i);
            if("language".equals(key)){
                param.remove(key);
                continue;
            }
            Object value = param.get(key);
            if (value instanceof JSONObject){
                handleJsonparam((JSONObject)value);
            } else if (value instanceof JSONArray){
                for(int j = 0;j<((JSONArray)value).size();j++){
                    Object element = ((JSONArray)value).get(j);
                    if (element instanceof JSONObject){
                        handleJsonparam((JSONObject)element);
                    }
                }
            }
        }
    }

    /**
     * Copies each "lang" value under a "language" key in the same object and leaves "lang" in
     * place; the lang value itself is not descended.
     */
    private void handleJsonresponse(JSONObject json){
        Set<String> keySet = json.keySet();
        // The snapshot keeps the loop over the original keys even when put adds "language" during
        // iteration.
        List keyList = Arrays.asList(keySet.toArray());
        for(int i = 0;i<keyList.size();i++){
            String key = (String)keyList.get(i);
            if("lang".equals(key)){
                Object value = json.get("lang");
                json.put("language",value);
                continue;
            }
            Object value = json.get(key);
            if (value instanceof JSONObject){
                handleJsonresponse((JSONObject)value);
            } else if (value instanceof JSONArray){
                for(int j = 0;j<((JSONArray)value).size();j++){
                    Object element = ((JSONArray)value).get(j);
                    if (element instanceof JSONObject){
                        handleJsonresponse((JSONObject)element);
                    }
                }
            }
        }
    }
}
