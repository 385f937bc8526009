package com.drarenor.athena.uibot.domain.maintain;

import com.drarenor.athena.uibot.dao.ReportMongoDBMapper;
import com.drarenor.athena.uibot.domain.dto.ExcelResultDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultQueryDTO;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 维护Excel&维护交叉核对,根据是否配置接口来区分数据源
 * API-->Cloud
 */
@Service
public class AFCMaintainAllDataSource implements AFCMaintainDataSource {
    //接口获取数据
    @Autowired
    @Qualifier("afcMaintainApiDataSource")
    private AFCMaintainDataSource afcMaintainApiDataSource;

    @Autowired
    @Qualifier("afcMaintainCloudDataSource")
    private AFCMaintainDataSource afcMaintainCloudDataSource;


    private static String MAINTAIN_KEY = "MAINTAIN_KEY_2";

    @Override
    public String maintainKey() {
        return MAINTAIN_KEY;
    }

    @Override
    public ExcelResultDTO maintainData(ExcelResultQueryDTO excelResultQueryDTO, ReportMongoDBMapper reportMongoDBMapper) {
        //API-->Cloud
        ExcelResultDTO excelResultDTO = afcMaintainApiDataSource.maintainData(excelResultQueryDTO, reportMongoDBMapper);
        // The cloud step runs only when the API step reports success and has not run it itself
        // (needExecuteCloud), and the cloud result then replaces the API result.
        if (excelResultDTO.isResult() && !BooleanUtils.isTrue(excelResultQueryDTO.getNeedExecuteCloud())) {
            excelResultDTO = afcMaintainCloudDataSource.maintainData(excelResultQueryDTO, reportMongoDBMapper);
        }
        return excelResultDTO;
    }


}
