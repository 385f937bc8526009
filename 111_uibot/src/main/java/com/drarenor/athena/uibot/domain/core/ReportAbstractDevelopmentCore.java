/*
 * Runs developer-mode maintenance on the report MongoDB collections. cover copies an incoming
 * operation DTO into a ReportDevelopmentPO and returns a new core that holds it together with the
 * modular. execute then checks the caller's secret key and, depending on mode, queries, deletes
 * from or inserts into the named collection, using the query and update that the report template
 * builds for this.oper and modular. execute must run on the instance that cover returns, because
 * only that instance has reportDevelopmentPO set.
 */
package com.drarenor.athena.uibot.domain.core;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.domain.AFCOperationDTO;
import com.drarenor.athena.uibot.domain.AFCOperationDevelopmentDTO;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.po.ReportDevelopmentPO;
import com.drarenor.athena.uibot.domain.po.ReportModelParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoCrossCheckPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoFunctionPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoModelCClassifyPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoParamsPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;
import com.drarenor.athena.uibot.domain.template.ReportMongoDBTemplate;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.stereotype.Service;

/**
 * 報表開發模式
 **/
@Service("excelDevelopment")
@SuperBuilder
@Data
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ReportAbstractDevelopmentCore extends ReportAbstractCore {
    /**
     * Request built by cover; execute reads mode, collection name, key and data from it and also
     * hands it to the template.
     */
    private ReportDevelopmentPO reportDevelopmentPO;

    @Override
    public ReportMongoPO getMongoPO() {
        // Returns the request PO itself, so it is null on an instance not built through cover.
        return reportDevelopmentPO;
    }

    @Override
    public ReportAbstractCore cover(AFCOperationDTO afcOperationDTO) {
        // When the argument is not a development DTO, an empty one is used instead, so every field
        // read below is null and only modular comes from the original argument; the null value
        // then short-circuits the check below before getCondition is called.
        AFCOperationDevelopmentDTO afcDTO = new AFCOperationDevelopmentDTO();
        if (afcOperationDTO instanceof AFCOperationDevelopmentDTO) {
            afcDTO = (AFCOperationDevelopmentDTO) afcOperationDTO;
        }
        Object value = afcDTO.getValue();
        // matches tests the whole string, so only the exact conditions "id" or "uniqueId" convert:
        // value "42" with condition "uniqueId" becomes Long 42, while "42" with condition "name"
        // stays a String. A non-numeric value under those conditions makes Long.valueOf throw
        // NumberFormatException.
        if (StringUtils.isNotEmpty(afcDTO.getValue()) && afcDTO.getCondition().matches("id|uniqueId")) {//如果是id or uniqueId的話 要轉成 long 型別
            value = Long.valueOf(afcDTO.getValue());
        }
        ReportDevelopmentPO developmentPO = ReportDevelopmentPO.builder().collectionName(afcDTO.getCollectionName()).condition(afcDTO.getCondition()).mode(afcDTO.getMode())
                .value(value).secretKey(afcDTO.getSecretKey()).authoredUser(afcDTO.getAuthoredUser()).data(afcDTO.getData()).build();
        // Builds a fresh core rather than changing this one; from this call it carries only the
        // new PO and the modular.
        return ReportAbstractDevelopmentCore.builder().reportDevelopmentPO(developmentPO).modular(afcOperationDTO.getModular()).build();
    }

    @Override
    public ReportDataReturnVO execute() {
        ReportDataReturnVO vo = new ReportDataReturnVO();
        ReportDevelopmentPO reportMongoPO = this.reportDevelopmentPO;
        String checkMessage = "";
        // The failure message is only recorded here and is returned after dbDTO is assembled, so a
        // key mismatch never reaches the mapper calls.
        if (!isValSecKey(reportMongoPO.getSecretKey())) {
            checkMessage = exceptionMessageUtils.getMessageWithDefaultLocale("afc.exception.excelDevelopment.secretKey");
        }
        ReportMongoDBTemplate reportMongoDBTemplate = super.getReportTemplate(this.oper, modular);
        reportMongoDBTemplate.setReportMongoPO(reportMongoPO);
        // The row PO looked up by collection name tells the mapper which type to read; for a name
        // missing from ReportBeanTrans it is null.
        ReportMongoDBOPerationDTO dbDTO = ReportMongoDBOPerationDTO.builder().reportMongoPO(ReportBeanTrans.getReportMongoPO(reportMongoPO.getCollectionName()))
                .collectionName(reportMongoPO.getCollectionName()).query(reportMongoDBTemplate.getQuery("")).update(reportMongoDBTemplate.getUpdate()).build();
        if (StringUtils.isNotEmpty(checkMessage)) {
            ReportDataReturnSaveVO returnSaveVO = new ReportDataReturnSaveVO();
            returnSaveVO.setResult(false);
            returnSaveVO.setMessage(checkMessage);
            return returnSaveVO;
        }
        // Each returned bean is flattened through a cglib BeanMap into a HashMap of property name
        // to value, so the caller gets plain maps whatever the collection's PO class is.
        if (StringUtils.equals("query", reportMongoPO.getMode())) {
            List<ReportMongoPO> reportMongoPOList = reportMongoDBMapper.getCollection(dbDTO);
            ReportDataReturnQueryParamsVO queryParamsVO = new ReportDataReturnQueryParamsVO();
            List<Map<String, Object>> toList = reportMongoPOList.stream().map(toBean -> {
                BeanMap beanMap = BeanMap.create(toBean);
                Map<String, Object> toMap = Maps.newHashMap();
                beanMap.forEach((key, value) -> toMap.put(key.toString(), value));
                return toMap;
            }).collect(Collectors.toList());
            queryParamsVO.setFields(toList);
            return queryParamsVO;
        } else if (StringUtils.equals("del", reportMongoPO.getMode())) {
            ReportDataReturnSaveVO returnSaveVO = new ReportDataReturnSaveVO();
            reportMongoDBMapper.remove(dbDTO);
            returnSaveVO.setResult(true);
            return returnSaveVO;
        } else if (StringUtils.equals("insert", reportMongoPO.getMode())) {
            ReportDataReturnSaveVO returnSaveVO = new ReportDataReturnSaveVO();
            ReportMongoPO insertPO = transDTO(reportMongoPO);
            if (insertPO == null) {
                returnSaveVO.setResult(false);
                return returnSaveVO;
            }
            dbDTO.setReportMongoPO(insertPO);
            reportMongoDBMapper.save(dbDTO);
            returnSaveVO.setResult(true);
            return returnSaveVO;
        }
        // Any other mode, including null, returns an empty base VO without touching the database.
        return vo;
    }

    /**
     * 依集合名稱將 data 轉為對應的 PO
     */
    private ReportMongoPO transDTO(ReportDevelopmentPO reportDevelopmentPO) {
        // data is serialised to JSON and parsed into the collection's PO class; only
        // report_model_classify has a mapping, so every other name, and an empty one, yields null.
        ReportMongoPO reportMongoPO = null;
        if (StringUtils.isEmpty(reportDevelopmentPO.getCollectionName())) {
            return reportMongoPO;
        }
        switch (reportDevelopmentPO.getCollectionName()) {
            case "report_model_classify":
                reportMongoPO = JsonUtils.jsonToObject(JsonUtils.objectToString(reportDevelopmentPO.getData()), ReportMongoModelCClassifyPO.class);
                break;
        }
        return reportMongoPO;
    }

    /**
     * The expected key is the lowercase hex MD5 of a fixed prefix joined to the authored user's
     * token, compared exactly and case-sensitively; a null secKey never matches, and
     * reportDevelopmentPO and its authored user must be set.
     */
    private boolean isValSecKey(String secKey) {
        String key = "<SECRET_KEY_SALT>" + reportDevelopmentPO.getAuthoredUser().getToken();
        String serviceKey = DigestUtils.md5Hex(key);
        return StringUtils.equals(secKey, serviceKey);
    }

    /**
     * Each constant holds one empty PO built when the enum loads, shared by all calls;
     * report_excel_classify and report_model_classify both map to ReportMongoModelCClassifyPO.
     */
    private enum ReportBeanTrans {
        COLLECTION_NAME_REPORT_EXCEL("report_excel", ReportMongoReportResultPO.builder().build()),
        COLLECTION_NAME_REPORT_EXCEL_CLASSIFY("report_excel_classify", ReportMongoModelCClassifyPO.builder().build()),
        COLLECTION_NAME_REPORT_FUNCTION("report_function", ReportMongoFunctionPO.builder().build()),
        COLLECTION_NAME_REPORT_MODEL("report_model", ReportMongoReportPO.builder().build()),
        COLLECTION_NAME_REPORT_MODEL_CLASSIFY("report_model_classify", ReportMongoModelCClassifyPO.builder().build()),
        COLLECTION_NAME_REPORT_MODEL_CROSS("report_model_cross", ReportMongoCrossCheckPO.builder().build()),
        COLLECTION_NAME_REPORT_MODEL_PARAMS("report_model_params", ReportModelParamsPO.builder().build()),
        COLLECTION_NAME_REPORT_PARAMS_CONFIG("report_params_config", ReportMongoParamsPO.builder().build());
        private String collectionName;
        private ReportMongoPO reportMongoPO;

        ReportBeanTrans(String collectionName, ReportMongoPO reportMongoPO) {
            this.collectionName = collectionName;
            this.reportMongoPO = reportMongoPO;
        }

        /**
         * Scans the constants in declaration order and returns the first whose name matches, or
         * null when none does, including for a null name.
         */
        public static ReportMongoPO getReportMongoPO(String collectionName) {
            for (ReportBeanTrans reportEnum : ReportBeanTrans.values()) {
                if (StringUtils.equals(collectionName, reportEnum.collectionName)) {
                    return reportEnum.reportMongoPO;
                }
            }
            return null;
        }
    }
}
