package com.drarenor.athena.dtdapp.pojo.dto.zentaoplus;

import lombok.Data;

@Data
public class ProjectWithTeamInfoDto {
}
