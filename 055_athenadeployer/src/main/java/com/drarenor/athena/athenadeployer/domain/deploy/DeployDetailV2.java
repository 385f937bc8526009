/*
 * One detail entry of a deployment, keyed by deployNo and application. It holds the task type,
 * result, time, execution time in milliseconds and content, plus failure details such as message,
 * cause and error stack. lang maps a key to text in three locales, and errorStack, executeContent
 * and apiParam are typed Object so any value fits.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.athenadeployer.domain.action.MultiLanguageDTO;
import java.util.Date;
import java.util.List;
import java.util.Map;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeployDetailV2 {
    private Object errorStack;
    private String taskType;
    private String failMessage;
    private String cause;
    private Map<String,MultiLanguageDTO> lang;
    private Object executeContent;
    private Object apiParam;
    private String errorMessage;
    private String deployNo;
    private String result;
    private Long executeTimeMills;
    private List<String> contentDetail;
    private Date time;
    private String application;
    private String content;
}
