package com.drarenor.athena.mechanism.widgets.source;

import lombok.Data;

@Data
public class ProjectSourceWidget {
}
