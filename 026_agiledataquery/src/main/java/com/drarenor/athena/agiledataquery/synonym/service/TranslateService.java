/*
 * Declares translation helpers over fastjson payloads and multi-language ids. They cover
 * whole-response translation, lookup of translations by id list, and the locale chosen for an app
 * and tenant, optionally per operation. Batch translation turns maps of strings into nested
 * per-language maps or a JSONObject.
 */
package com.drarenor.athena.agiledataquery.synonym.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.domain.definition.actions.MultiLanguageDTO;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface TranslateService {
    JSONObject translate(JSONObject response) throws IOException;

    JSONObject translateCustom(JSONObject response) throws IOException;

    /**
     * 获取多语言体系上多云的项
     * @param multiLanguageIds 多语言id集合
     * @param withOrigin 是否包含原数据
     * @return
     */
    Map translation(List<String> multiLanguageIds, Boolean withOrigin);

    /** 获取翻译语言制定app、tenantId
     * @param tenantId      tenantId
     * @param appCode       platForm
     * @return
     * @throws IOException
     */
    Map<String, Map<String, String>> getTranslateLang(String tenantId, String appCode) throws IOException;

    /**
     * Turns a string-to-string language map into MultiLanguageDTO values keyed by string.
     */
    Map<String, MultiLanguageDTO> getTranslateMultiLanguageDTO(Map<String, String> translateLangs) throws IOException;

    String getTranslateLocale(String appCode, String tenantId) throws IOException;

    /**
     * 通过当前接口的operation从请求头中获取locale
     * @return
     * @throws IOException
     */
    String getTranslateLocaleByOperation(String appCode, String tenantId, String operation) throws IOException;

    List<Object> translateCustomInList(List<Object> collect) throws IOException;

    /**
     * Returns two map levels ending in MultiLanguageDTO values; translateBatchToMap with the same
     * arguments returns three levels ending in plain strings.
     */
    Map<String, Map<String, MultiLanguageDTO>> translateBatch(Map<String, String> translateMultiLanguage, String operation) throws IOException;

    /**
     * 多语言的翻译结果组装中台翻译通用返回
     * @param translateMultiLanguage
     * @param operation
     * @return
     * @throws IOException
     */
    Map<String, Map<String, Map<String, String>>> translateBatchToMap(Map<String, String> translateMultiLanguage, String operation) throws IOException;

    /**
     * Overload of translateBatchToMap without an operation argument; it returns a JSONObject
     * instead of the nested map.
     */
    JSONObject translateBatchToMap(Map<String, String> translateMultiLanguage) throws IOException;
}
