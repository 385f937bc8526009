package com.drarenor.athena.kg.report.hz.model.userScreen;

import lombok.Data;

@Data
public class UserScreenConfigDTO {
}
