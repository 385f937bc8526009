/*
 * Turns an ExcelResultQueryDTO into the action id and parameter map of a remote call, and turns
 * the reply back into records. apiType "0" selects table maintenance and "1" cross-check
 * maintenance. getActionId, getOperationParams and transResponseData all switch on that same
 * value, so the id, the parameters and the reply parsing stay paired. Inside each parameter
 * builder a second switch on operation (0 add, 1 update, 2 delete, 3 get, and 4 batch get for
 * tables only) decides which fields are sent. All members are static and share no mutable state.
 */
package com.drarenor.athena.uibot.domain.maintain;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.domain.dto.ExcelResultQueryDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoCrossCheckPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportPO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;

/**
 * 维护API操作
 */
public class AFCApiOperation {
    private AFCApiOperation() {
        // Throws even when reached reflectively, so the class is used only through its static
        // methods.
        throw new IllegalStateException("Utility class");
    }

    //类型是API的时候，接口方的操作名称
    private static final String CROSS_ID = "crossId";
    /**
     * Keys of the parameter map sent to the remote action; changing a value changes the field
     * names the receiving side reads.
     */
    private static final String OPERATION = "operation";
    private static final String EXCEL_ID = "excelId";
    /**
     * Key for the batch-get id list of operation 4, kept apart from EXCEL_ID, which carries a
     * single id or a one-element list.
     */
    private static final String EXCEL_ID_ARRAY = "exceIds";
    private static final String EXCEL_INFO = "excelInfo";

    /**
     * 通过excelResultQueryDTO获取actionId
     */
    public static String getActionId(ExcelResultQueryDTO excelResultQueryDTO) {
        //维护表格: 0
        //维护交叉核对: 1
        String actionId = "";
        // An apiType other than "0" or "1" falls to default and yields an empty action id. A null
        // apiType throws NullPointerException, because a switch on a String dereferences it.
        switch (excelResultQueryDTO.getApiType()) {
            case "0":
                actionId = "data.change.get";
                break;
            case "1":
                //交叉核对接口
                actionId = "drawing.download.para.info.get";
                break;
            default:
                break;
        }
        return actionId;
    }

    /**
     * 获取Api的入参
     */
    public static Map<String, Object> getOperationParams(ExcelResultQueryDTO excelResultQueryDTO) {
        //维护表格: 0
        //维护交叉核对: 1
        Map<String, Object> params = Maps.newHashMap();
        // An unknown apiType returns the empty map created above, never null.
        switch (excelResultQueryDTO.getApiType()) {
            case "0":
                //维护表格
                params = getExcelParams(excelResultQueryDTO);
                break;
            case "1":
                //维护交叉核对
                params = getCrossParams(excelResultQueryDTO);
                break;
            default:
                break;
        }
        return params;
    }

    /**
     * 获取维护表格接口的参数
     */
    private static Map<String, Object> getExcelParams(ExcelResultQueryDTO excelResultQueryDTO) {
        //operation: 0 新增 1:更新 2:删除 3:获取 4:批量获取
        Map<String, Object> params = Maps.newHashMap();
        // Both record types are normalised into one ReportMongoReportResultPO so the operation
        // switch reads a single shape; for a ReportMongoReportPO its reportInfo becomes the
        // excelInfo. Any other subtype fails the cast in the else branch with ClassCastException.
        // A null record passes that cast as null, which works only for operation 4, since cases 0
        // to 3 read its id.
        ReportMongoReportResultPO reportMongoReportResultPO = new ReportMongoReportResultPO();
        //如果是ReportMongoReportPO类型
        if (excelResultQueryDTO.getReportMongoPO() instanceof ReportMongoReportPO) {
            ReportMongoReportPO reportMongoReportPO = (ReportMongoReportPO) excelResultQueryDTO.getReportMongoPO();
            reportMongoReportResultPO.setUniqueId(reportMongoReportPO.getUniqueId());
            reportMongoReportResultPO.setExcelInfo(reportMongoReportPO.getReportInfo());
        } else {
            //如果是ReportMongoReportResultPO类型
            reportMongoReportResultPO = (ReportMongoReportResultPO) excelResultQueryDTO.getReportMongoPO();
        }
        // Add, update and delete wrap the single id in a one-element list, while get sends the
        // bare id. excelInfo is serialised to a JSON string and sent only for add and update.
        // Example: operation 2 with uniqueId 7 gives {excelId:[7], operation:2}.
        switch (excelResultQueryDTO.getOperation()) {
            case 0:
                //新增
                params.put(EXCEL_ID, Lists.newArrayList(reportMongoReportResultPO.getUniqueId()));
                params.put(EXCEL_INFO,JsonUtils.objectToString(reportMongoReportResultPO.getExcelInfo()));
                params.put(OPERATION, 0);
                break;
            case 1:
                //更新接口
                params.put(EXCEL_ID, Lists.newArrayList(reportMongoReportResultPO.getUniqueId()));
                params.put(EXCEL_INFO, JsonUtils.objectToString(reportMongoReportResultPO.getExcelInfo()));
                params.put(OPERATION, 1);
                break;
            case 2:
                //删除操作
                params.put(EXCEL_ID, Lists.newArrayList(reportMongoReportResultPO.getUniqueId()));
                params.put(OPERATION, 2);
                break;
            case 3:
                //获取接口
                params.put(EXCEL_ID, reportMongoReportResultPO.getUniqueId());
                params.put(OPERATION, 3);
                break;
            case 4:
                //将需要维护的表格id列表传过去
                params.put(EXCEL_ID_ARRAY, excelResultQueryDTO.getReportMongoPOList().stream().map(ReportMongoPO::getUniqueId).collect(Collectors.toList()));
                params.put(OPERATION, 4);
                break;
            // Any other operation code leaves the map empty.
            default:
                break;
        }
        return params;
    }

    /**
     * Builds cross-check parameters. The record must be a ReportMongoCrossCheckPO, or the cast
     * below throws. Unlike the table builder, ids go out as bare values, not lists. Add and update
     * send the full rule (name, formulas, relation, disparity, error message) with the record's
     * uniqueId as crossId and its reportId as excelId. Delete sends only those two ids, and get
     * sends only the reportId with no crossId.
     */
    private static Map<String, Object> getCrossParams(ExcelResultQueryDTO excelResultQueryDTO) {
        //operation: 0 新增 1:更新2:删除 3:获取
        Map<String, Object> params = Maps.newHashMap();
        ReportMongoCrossCheckPO reportMongoPO = (ReportMongoCrossCheckPO) excelResultQueryDTO.getReportMongoPO();
        switch (excelResultQueryDTO.getOperation()) {
            case 0:
                //新增
                params.put(CROSS_ID, reportMongoPO.getUniqueId());
                params.put(EXCEL_ID, reportMongoPO.getReportId());
                params.put("name", reportMongoPO.getName());
                params.put("formula", reportMongoPO.getFormula());
                params.put("leftFormula", reportMongoPO.getLeftFormula());
                params.put("rightFormula", reportMongoPO.getRightFormula());
                params.put("relation", reportMongoPO.getRelation());
                params.put("disparity", reportMongoPO.getDisparity());
                params.put("errorMsg", reportMongoPO.getErrorMsg());
                params.put(OPERATION, 0);
                break;
            case 1:
                //更新接口
                params.put(CROSS_ID, reportMongoPO.getUniqueId());
                params.put(EXCEL_ID, reportMongoPO.getReportId());
                params.put("name", reportMongoPO.getName());
                params.put("formula", reportMongoPO.getFormula());
                params.put("leftFormula", reportMongoPO.getLeftFormula());
                params.put("rightFormula", reportMongoPO.getRightFormula());
                params.put("relation", reportMongoPO.getRelation());
                params.put("disparity", reportMongoPO.getDisparity());
                params.put("errorMsg", reportMongoPO.getErrorMsg());
                params.put(OPERATION, 1);
                break;
            case 2:
                //删除操作
                params.put(CROSS_ID, reportMongoPO.getUniqueId());
                params.put(EXCEL_ID, reportMongoPO.getReportId());
                params.put(OPERATION, 2);
                break;
            case 3:
                //获取接口
                params.put(EXCEL_ID, reportMongoPO.getReportId());
                params.put(OPERATION, 3);
                break;
            default:
                break;
        }
        return params;
    }


    /**
     * 将接口返回的数据转换为ReportMongoPO列表
     */
    public static List<ReportMongoPO> transResponseData(ExcelResultQueryDTO excelResultQueryDTO, Map<String, Object> apiResult) {
        List<ReportMongoPO> reportMongoPOList = Lists.newArrayList();
        // The list never holds more than one element, and an unknown apiType returns it empty.
        switch (excelResultQueryDTO.getApiType()) {
            case "0":
                //维护表格的返回值
                reportMongoPOList.add(ReportMongoReportResultPO.builder()
                        .excelInfo(JsonUtils.jsonToObject(MapUtils.getString(apiResult, EXCEL_INFO), Map.class))
                        .uniqueId(MapUtils.getLong(apiResult, EXCEL_ID)).build());
                break;
            case "1":
                //维护交叉核对的返回值
                reportMongoPOList.add(JsonUtils.jsonToObject(JsonUtils.objectToString(apiResult), ReportMongoCrossCheckPO.class));
                break;
            default:
                break;
        }
        return reportMongoPOList;
    }

}
