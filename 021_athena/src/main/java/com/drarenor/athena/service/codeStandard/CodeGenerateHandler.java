/*
 * Produces a code string from caller params, plus optional configuration params for that code
 * rule.
 */
package com.drarenor.athena.service.codeStandard;

import java.util.Map;

public interface CodeGenerateHandler {

    //params 外部传入的参数
    //configParams 该code规格配置的参数，如果不需要可忽略
    String generateCode(Map<String,String> params,Map<String,String> configParams);

}
