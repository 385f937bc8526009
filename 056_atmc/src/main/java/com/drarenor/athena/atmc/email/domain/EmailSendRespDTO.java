/*
 * Response body for template sends, carrying the file ids the service returns.
 */
package com.drarenor.athena.atmc.email.domain;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class EmailSendRespDTO {

    private List<String> fileIds;
}
