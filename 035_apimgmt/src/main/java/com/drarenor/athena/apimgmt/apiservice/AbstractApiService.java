/*
 * Runs the common request pipeline for API services: it logs the raw message, rejects classes
 * marked with OperateAuthorityVerify when the environment flag is on, validates the message
 * against the JSON schema named by the subclass, and hands the result to the subclass's
 * processData through the Spring bean. Any exception is turned into a map holding a state code and
 * a description looked up from the state-code table, so callers get a map on both success and
 * failure. Subclasses set jsonSchemaFileName in their constructor, before execute is called.
 */
package com.drarenor.athena.apimgmt.apiservice;

import cn.hutool.extra.spring.SpringUtil;

import com.drarenor.athena.apimgmt.annotate.OperateAuthorityVerify;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStateCodeDao;
import com.drarenor.athena.apimgmt.enums.ValidateStateEnum;
import com.drarenor.athena.apimgmt.exception.BaseException;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;
import com.drarenor.athena.apimgmt.model.StateCode;
import com.drarenor.athena.apimgmt.util.StringUtil;
import com.drarenor.athena.apimgmt.validator.JsonSchemaValidator;
import com.drarenor.athena.apimgmt.validator.ValidatorResult;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.annotation.Annotation;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public abstract class AbstractApiService {

    final JsonSchemaValidator jsonSchemaValidator = new JsonSchemaValidator();
    ObjectMapper mapper = new ObjectMapper();
    /**
     * Set by each subclass constructor; validate reads it, so it must be set before execute runs.
     */
    protected String jsonSchemaFileName;
    protected String requestMsg;
    @Autowired
    private ApiMgmtProp prop;
    @Autowired
    private ApiMgmtStateCodeDao stateCodeDao;

    public Map<String, Object> execute(String pRequestMsg) throws Exception {
        StringBuilder tDescription = new StringBuilder();
        StateCode tStateCode;
        this.requestMsg = pRequestMsg;
        try {
            log.info("[Thread.id " + Thread.currentThread().getId() + "]" + "接口: " + this.getClass() + ", 原始訊息: " + pRequestMsg);

            //若環境變數為消息發布
            if (this.prop.isEnvType()) {
                //確認當前Api接口是否帶有OperateAuthorityVerify註解
                for (Annotation annotation : this.getClass().getAnnotations()) {
                    // The thrown exception is a plain Exception, so it lands in the generic catch
                    // below and is reported with the UNEXPECTED_ERROR code.
                    if (OperateAuthorityVerify.class.isAssignableFrom(annotation.annotationType())) {
                        throw new Exception("此操作不对外开放,请联系管理员!");
                    }
                }
            }
            // jsonSchema驗證
            ValidatorResult tValidatorResult = this.validate(pRequestMsg);
            // Calling processData on the bean fetched from the Spring context, rather than on
            // this, routes the call through any proxy Spring wraps around the bean.
            AbstractApiService thisProxy = SpringUtil.getBean(this.getClass());
            return thisProxy.processData(tValidatorResult);

        } catch (BaseException e) {
            log.error(e.getMessage(), e);
            // The description is the state code's text, followed by a space and the exception
            // message when that message is not blank.
            tStateCode = this.getStateCode(e.getStateEnum().getCode());
            tDescription.append(tStateCode.getDescription());
            if (!StringUtil.isEmptyOrSpace(e.getMessage())) {
                tDescription.append(" ").append(e.getMessage());
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            tStateCode = this.getStateCode(ValidateStateEnum.UNEXPECTED_ERROR.getCode());
            // Here the description also carries the exception class and message, in the form
            // "<desc> class java.lang.IllegalStateException:<message>".
            tDescription.append(tStateCode.getDescription()).append(" ").append(e.getClass().toString()).append(":").append(e.getMessage());
        }
        // Both catch paths end here; a successful call has already returned from inside the try.
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), tDescription.toString()));
    }

    protected Map<String, Object> converJsonNodeToMap(JsonNode pJsonNode) {
        log.debug("[Thread.id " + Thread.currentThread().getId() + "]" + "接口: " + this.getClass() + ", 回傳訊息: " + pJsonNode.toString());
        return mapper.convertValue(pJsonNode, new TypeReference<Map<String, Object>>() {
        });
    }

    protected StateCode getStateCode(String pStateCode) {
        return stateCodeDao.getStateCodeByCode(pStateCode);
    }

    /**
     * Writes code into the given node, or into a new node when pResponseNode is null. It adds
     * description only when that is not empty or blank. The same node is returned, so a caller
     * that passes a node gets it back filled in.
     */
    protected ObjectNode createResponseJsonNode(String pCode, String pDescription, ObjectNode pResponseNode) {
        ObjectNode tResponseNode;
        if (pResponseNode == null) {
            tResponseNode = mapper.createObjectNode();
        } else {
            tResponseNode = pResponseNode;
        }
        tResponseNode.put("code", pCode);
        if (!StringUtil.isEmptyOrSpace(pDescription)) {
            tResponseNode.put("description", pDescription);
        }
        return tResponseNode;
    }

    protected abstract Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception;

    private ObjectNode createResponseJsonNode(String pCode, String pDescription) {
        return createResponseJsonNode(pCode, pDescription, null);
    }

    private ValidatorResult validate(String pMsg) throws BaseException, Exception {
        return jsonSchemaValidator.validate(pMsg, jsonSchemaFileName);
    }
}
