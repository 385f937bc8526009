/*
 * Holds one operating unit's detect-and-execute run: the unit and start time are set when the
 * object is built, and the detection and execution results are added later through the Lombok
 * setters.
 */
package com.drarenor.athena.cdme.pojo.bo;

import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ProcessPageDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 一个运营单元的侦测与执行过程: 开始时间、侦测结果、执行结果
 */
@Data
public class DetectionAndExecuteContextBO {

    private EocDto eoc;

    private LocalDateTime startTime;

    private ResultDto<DetectionRespBO> detectionRs;

    private ResultDto<ProcessPageDto> executeRs;

    public DetectionAndExecuteContextBO(EocDto eoc, LocalDateTime startTime) {
        this.eoc = eoc;
        this.startTime = startTime;
    }
}
