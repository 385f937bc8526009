/*
 * Empty base type that ReportDataReturnSaveVO extends; Lombok @Data generates nothing here.
 */
package com.drarenor.athena.uibot.domain.core;

import lombok.Data;

@Data
public class ReportDataReturnVO {

}
