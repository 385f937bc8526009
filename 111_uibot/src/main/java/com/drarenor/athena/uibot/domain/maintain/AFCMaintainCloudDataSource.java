/*
 * Maintains Excel and cross-check records in MongoDB through the ReportMongoDBMapper the caller
 * passes in, applying one operation code to each DTO in the query's cloud list. Save, update and
 * remove add nothing to the output; every other code collects query results from each DTO into one
 * value list. The result flag is set to true once the loop finishes, whatever the operation did.
 */
package com.drarenor.athena.uibot.domain.maintain;

import com.drarenor.athena.uibot.dao.ReportMongoDBMapper;
import com.drarenor.athena.uibot.domain.ReportMongoDBOPerationDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultQueryDTO;
import com.drarenor.athena.uibot.domain.po.ReportMongoPO;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 维护Excel&维护交叉核对: 云端(MongoDB)数据源
 */
@Service(value = "afcMaintainCloudDataSource")
public class AFCMaintainCloudDataSource implements AFCMaintainDataSource {

    /**
     * Key returned by maintainKey; the field is static but not final, so reassigning it changes
     * the key for every instance.
     */
    private static String MAINTAIN_KEY = "MAINTAIN_KEY_0";

    @Override
    public String maintainKey() {
        return MAINTAIN_KEY;
    }

    /**
     * operation: 0 新增, 1 修改, 2 删除, 3 查询, 4 批量查询
     */
    @Override
    public ExcelResultDTO maintainData(ExcelResultQueryDTO excelResultQueryDTO, ReportMongoDBMapper reportMongoDBMapper) {
        ExcelResultDTO excelResultDTO = new ExcelResultDTO();
        List<ReportMongoPO> valueList = Lists.newArrayList();
        // An empty cloud list skips the loop and returns an empty value list with result true.
        for (ReportMongoDBOPerationDTO dto : excelResultQueryDTO.getCloudDTOLIST()) {
            // Codes 3 and 4 and any unknown code all reach default, so they behave the same way,
            // as queries whose rows are appended in DTO order.
            switch (excelResultQueryDTO.getOperation()) {
                case 0:
                    reportMongoDBMapper.save(dto);
                    break;
                case 1:
                    reportMongoDBMapper.update(dto);
                    break;
                case 2:
                    reportMongoDBMapper.remove(dto);
                    break;
                default:
                    valueList.addAll(reportMongoDBMapper.getCollection(dto));
                    break;
            }
        }
        excelResultDTO.setValueList(valueList);
        excelResultDTO.setResult(true);
        return excelResultDTO;
    }
}
