package com.drarenor.athena.domain.core.flow;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FlowLink {

    private String to;

    private String from;

    private String condition;
}
