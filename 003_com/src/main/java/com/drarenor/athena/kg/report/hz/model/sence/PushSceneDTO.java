package com.drarenor.athena.kg.report.hz.model.sence;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
public class PushSceneDTO {
}
