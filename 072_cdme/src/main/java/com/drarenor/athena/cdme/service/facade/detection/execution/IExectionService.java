/*
 * Declares the single entry point that runs an execute request for a detection rule and returns
 * one page of processed results.
 */
package com.drarenor.athena.cdme.service.facade.detection.execution;

import com.drarenor.athena.cdme.pojo.dto.ExecuteRequestDto;
import com.drarenor.athena.cdme.pojo.dto.ProcessPageDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

/**
 * ExectionService
 * :the executor while triggered
 */
public interface IExectionService {

    ResultDto<ProcessPageDto> execute(ExecuteRequestDto executeRequestDto);
}
