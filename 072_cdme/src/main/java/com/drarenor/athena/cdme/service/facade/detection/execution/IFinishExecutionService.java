/*
 * Declares the step run after an execution ends, taking the original request plus the processed
 * page and returning a result with no payload.
 */
package com.drarenor.athena.cdme.service.facade.detection.execution;

import com.drarenor.athena.cdme.pojo.dto.ExecuteRequestDto;
import com.drarenor.athena.cdme.pojo.dto.ProcessPageDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

/**
 * FinishExecutionService
 * :execute the process logic after execution end
 */
public interface IFinishExecutionService {

    ResultDto<Void> syncProcess(ExecuteRequestDto executeRequestDto, ProcessPageDto processPageDto);
}
