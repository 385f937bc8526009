/*
 * Sends the maintain request to a remote action through DataQueryService and reports success only
 * when the reply is non-empty. On success it converts the reply's data section into records,
 * clears excelInfo on each table-result record in cloudDTOLIST, and, when needExecuteCloud is
 * true, runs the cloud maintenance itself. The clearing comes before that call, so the cloud step
 * sees records without excelInfo. The cloud outcome is dropped and the API outcome returned.
 */
package com.drarenor.athena.uibot.domain.maintain;

import com.drarenor.athena.uibot.activity.domain.QueryDataActionIdDTO;
import com.drarenor.athena.uibot.dao.ReportMongoDBMapper;
import com.drarenor.athena.uibot.domain.dto.ExcelResultDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultQueryDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoReportResultPO;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.google.common.collect.Maps;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 只执行API接口,如果接口没有返回数据,直接返回false,如果有返回,再判断是否需要执行云内的维护
 */
@Service(value = "afcMaintainApiDataSource")
public class AFCMaintainApiDataSource implements AFCMaintainDataSource {

    private static String MAINTAIN_KEY = "MAINTAIN_KEY_1";

    @Autowired
    DataQueryService dataQueryService;

    @Autowired
    @Qualifier("afcMaintainCloudDataSource")
    AFCMaintainDataSource afcMaintainCloudDataSource;

    @Override
    public String maintainKey() {
        return MAINTAIN_KEY;
    }

    @Override
    public ExcelResultDTO maintainData(ExcelResultQueryDTO excelResultQueryDTO, ReportMongoDBMapper reportMongoDBMapper) {
        ExcelResultDTO excelResultDTO = new ExcelResultDTO();
        // Starts as failure, so an empty or null reply returns false with no value list.
        excelResultDTO.setResult(false);

        //组合查询数据接口的参数
        QueryDataActionIdDTO queryDataByActionIdDTO = getParams(excelResultQueryDTO);

        Map<String, Object> apiResult = dataQueryService.queryByActionId(queryDataByActionIdDTO);

        // Any non-empty reply counts as success even when its data section is missing or empty;
        // valueList then stays null.
        if (!MapUtils.isEmpty(apiResult)) {
            Map<String, Object> apiData = MapUtils.getMap(apiResult, "data");
            excelResultDTO.setResult(true);

            if (MapUtils.isNotEmpty(apiData)) {
                //转换接口返回的数据
                excelResultDTO.setValueList(AFCApiOperation.transResponseData(excelResultQueryDTO, apiData));
            }
            //清空云端维护数据中的ExcelInfo
            transParams(excelResultQueryDTO);

            //如果需要执行云端操作
            if (BooleanUtils.isTrue(excelResultQueryDTO.getNeedExecuteCloud())) {
                // The result of this call is ignored; the returned DTO still reflects only the API
                // step.
                afcMaintainCloudDataSource.maintainData(excelResultQueryDTO, reportMongoDBMapper);
            }
        }
        return excelResultDTO;
    }

    private QueryDataActionIdDTO getParams(ExcelResultQueryDTO excelResultQueryDTO) {
        QueryDataActionIdDTO queryDataByActionIdDTO = new QueryDataActionIdDTO();
        // Action id and parameters are both derived from the same DTO, so they follow its apiType
        // and operation together.
        queryDataByActionIdDTO.setActionId(AFCApiOperation.getActionId(excelResultQueryDTO));
        queryDataByActionIdDTO.setBusinessUnit(new JSONObject());
        queryDataByActionIdDTO.setParameter(AFCApiOperation.getOperationParams(excelResultQueryDTO));
        return queryDataByActionIdDTO;
    }

    private void transParams(ExcelResultQueryDTO excelResultQueryDTO) {
        // cloudDTOLIST must be non-null here, or this throws. Entries whose record is not a
        // ReportMongoReportResultPO are left untouched. The records are changed in place, so the
        // caller's DTO sees the cleared excelInfo too.
        excelResultQueryDTO.getCloudDTOLIST().stream().forEach(cloudData -> {
            if (cloudData.getReportMongoPO() instanceof ReportMongoReportResultPO) {
                ReportMongoReportResultPO reportMongoReportResultPO = (ReportMongoReportResultPO) cloudData.getReportMongoPO();
                reportMongoReportResultPO.setExcelInfo(Maps.newHashMap());
            }
        });
    }


}
