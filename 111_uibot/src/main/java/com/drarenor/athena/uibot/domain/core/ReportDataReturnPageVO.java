package com.drarenor.athena.uibot.domain.core;

import lombok.Data;

@Data
public class ReportDataReturnPageVO {
    private Object dynamicForm;
}
