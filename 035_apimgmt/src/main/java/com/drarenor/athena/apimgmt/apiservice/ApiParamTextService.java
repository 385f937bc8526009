/*
 * Stores, reads and generates sample request and response texts for APIs. ApiParamText records
 * hold the texts as JSON strings. save serializes the fastjson objects of the request DTO and
 * stamps the creator and time, and getApiParamText parses the strings back. generateApiParamText
 * looks up a version by name, version and optional tenant, then asks
 * ApiMgmtStandardApiMessageService for a sample in every sample type and message format. It files
 * each type under requestText or responseText by its name.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.apimgmt.dao.ApiMgmtApiParamTextDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dto.ApiParamTextReqDto;
import com.drarenor.athena.apimgmt.dto.ApiParamTextResDto;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.DeveloperRoleEnum;
import com.drarenor.athena.apimgmt.enums.MessageFormatEnum;
import com.drarenor.athena.apimgmt.enums.MessageTextSampleTypeEnum;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.ApiParamText;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.services.ApiMgmtStandardApiMessageService;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 接口参数样例文本: stored sample texts of an API by sample type and message format.
 */
@Service
public class ApiParamTextService {

    @Autowired
    private ApiMgmtApiParamTextDao apiParamTextDao;
    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
    private ApiMgmtStandardApiMessageService standardApiMessageService;

    /**
     * Returns null, not an exception, when no record has the id.
     */
    public ApiParamTextResDto getApiParamText(Long pTextId) {
        ApiParamText tText = apiParamTextDao.get(pTextId);
        if (tText == null) {
            return null;
        }
        ApiParamTextResDto tRes = new ApiParamTextResDto();
        tRes.setTextId(tText.getTextId());
        // A null stored text stays null; otherwise the text must parse as a JSON object for
        // parseObject to succeed.
        tRes.setRequestText(tText.getRequestText() == null ? null : JSON.parseObject(tText.getRequestText()));
        tRes.setResponseText(tText.getResponseText() == null ? null : JSON.parseObject(tText.getResponseText()));
        return tRes;
    }

    public ApiParamText save(ApiParamTextReqDto pReq) {
        ApiParamText tText = new ApiParamText();
        // toJSONString stores the object form that getApiParamText parses back; a null side stays
        // null.
        tText.setRequestText(pReq.getRequestText() == null ? null : pReq.getRequestText().toJSONString());
        tText.setResponseText(pReq.getResponseText() == null ? null : pReq.getResponseText().toJSONString());
        tText.setCreateBy(ApiMgmtServiceContextHolder.getUserId());
        tText.setCreateTime(LocalDateTime.now());
        // The caller receives whatever record the DAO's save returns.
        return apiParamTextDao.save(tText);
    }

    /**
     * The generated samples of an API version ({apiName, version, tenantId}) in the stored text form:
     * {"requestText": {type: {format: text}}, "responseText": {...}}.
     */
    public String generateApiParamText(String pRequestMsg) throws Exception {
        JSONObject tRequest = JSON.parseObject(pRequestMsg);
        Map<String, String> tConditions = new HashMap<>();
        tConditions.put(ApiAttributeEnum.apiName.toString(), tRequest.getString(ApiAttributeEnum.apiName.toString()));
        tConditions.put(ApiAttributeEnum.version.toString(), tRequest.getString(ApiAttributeEnum.version.toString()));
        // fastjson's getString yields null for a missing key or JSON null, so tenantId joins the
        // conditions only when it has a value.
        if (tRequest.getString(ApiAttributeEnum.tenantId.toString()) != null) {
            tConditions.put(ApiAttributeEnum.tenantId.toString(), tRequest.getString(ApiAttributeEnum.tenantId.toString()));
        }
        StandardApiVersion tVersion = standardApiVersionDao.fetchApiVersion(tConditions);
        if (tVersion == null) {
            // A plain Exception carrying the conditions, not the
            // ImportApiNotFindValidationException used by the detail services.
            throw new Exception("API不存在: " + tConditions);
        }
        JSONObject tRequestText = new JSONObject();
        JSONObject tResponseText = new JSONObject();
        // The nested loops make one generation call per sample type and format pair; for example,
        // 4 types and 2 formats would make 8 calls.
        for (MessageTextSampleTypeEnum tType : MessageTextSampleTypeEnum.values()) {
            // Keys are the format constant names in lower case. A type whose name ends with
            // REQUEST is filed under requestText, and every other type under responseText.
            JSONObject tByFormat = new JSONObject();
            for (MessageFormatEnum tFormat : MessageFormatEnum.values()) {
                // Only the MESSAGE_GENERATED entry of the result map is kept. Every sample is
                // generated in the requester role, with the null arguments left empty.
                tByFormat.put(tFormat.toString().toLowerCase(), standardApiMessageService.generateStandardApiMessage(tVersion.getId(), tVersion.getStandardApi(),
                        tFormat.getMsgFormat(), null, null, tType.toString(), DeveloperRoleEnum.REQUESTER.toString(), null,
                        ApiMgmtServiceContextHolder.getLocale()).get(ApiMgmtStandardApiMessageService.MESSAGE_GENERATED));
            }
            (tType.toString().endsWith("REQUEST") ? tRequestText : tResponseText).put(tType.toString(), tByFormat);
        }
        JSONObject tText = new JSONObject();
        tText.put("requestText", tRequestText);
        tText.put("responseText", tResponseText);
        return tText.toJSONString();
    }
}
