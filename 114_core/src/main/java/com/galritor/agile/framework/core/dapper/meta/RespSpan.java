/*
 * Result of a traced call: its span, the returned value or thrown error, and the end time.
 */
package com.galritor.agile.framework.core.dapper.meta;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RespSpan {

    private NodeSpan nodeSpan;

    private Object result;

    private Throwable throwable;

    private long end;
}
