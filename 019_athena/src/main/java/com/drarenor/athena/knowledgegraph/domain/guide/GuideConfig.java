package com.drarenor.athena.knowledgegraph.domain.guide;

import lombok.Data;

@Data
public class GuideConfig {
}
