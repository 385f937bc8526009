package com.drarenor.athena.athenadeployer.domain.pageView.work.option;

import lombok.Data;

@Data
public class ProjectOptionWork {
}
