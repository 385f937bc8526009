package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

@Data
public class AgileDataSpecialUploadReqDTO {
}
