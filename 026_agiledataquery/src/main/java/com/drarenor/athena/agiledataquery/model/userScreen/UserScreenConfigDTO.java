package com.drarenor.athena.agiledataquery.model.userScreen;

import lombok.Data;

@Data
public class UserScreenConfigDTO {
}
