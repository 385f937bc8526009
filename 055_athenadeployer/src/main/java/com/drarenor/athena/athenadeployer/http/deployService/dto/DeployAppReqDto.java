package com.drarenor.athena.athenadeployer.http.deployService.dto;

import lombok.Data;

@Data
public class DeployAppReqDto {
}
