package com.drarenor.athena.knowledgegraph.dto.report;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
public class PushDataSetDTO {
}
