/*
 * Records in one short which tenant-initialization steps failed, with one bit for each error
 * constant. Helpers set, test and clear these bits. needExecute decides whether a step runs:
 * always for a null or RENEW init type, otherwise only when that step's bit is set in the recorded
 * result.
 */
package com.drarenor.athena.knowledgegraph.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TenantInitResultUtil {

    private static final Logger log = LoggerFactory.getLogger(TenantInitResultUtil.class);

    public static final String RENEW = "RENEW";

    public static final String ONLY_FLOW = "ONLY_FLOW";

    /**
     * 错误标志按位存储，每个错误占一位；小于 2 的值表示没有错误
     */
    public static short ERROR_NO_FLOW_TEMPLATE = 4;

    public static short ERROR_INIT_PARADIGM = 8;

    public static short ERROR_INIT_MONITORRULE = 16;

    public static short ERROR_SYNC_DUTY = 32;

    public static short ERROR_SYNC_LEVEL = 64;

    public static short ERROR_INIT_DATAMAP = 128;

    public static short ERROR_START_ENTERPRISE_OPERATION = 256;

    public static short ERROR_CREATE_NEO4J_ENTITY = 512;

    public static short ERROR_NO_APP_ENTITY = 1024;


    public static short addErrorFlag(short currentFlag, short errorFlag){
        // Example: 4 | 16 gives 20, which records both the flow-template and the paradigm errors.
        return (short) (currentFlag|errorFlag);
    }

    public static boolean hasErrorFlag(short currentFlag, short errorFlag) {
        // True when the two values share any bit, so a combined errorFlag matches if any one of
        // its errors is present.
        return (currentFlag & errorFlag) > 0;
    }

    public static short deductErrorFlag(short currentFlag, short errorFlag){
        // Example: 20 & ~4 gives 16, which clears the flow-template error and keeps the paradigm
        // error.
        return (short) (currentFlag & ~errorFlag);
    }

    public static boolean hasNoError(short currentFlag){
        // The values 0 and 1 count as no error, since the lowest defined error bit is 4; the
        // highest, 1024, still fits in a positive short.
        return currentFlag < 2;
    }

    public static boolean needExecute(String initType, short initPartFlag, short flag){
        if(initType == null ||initType.equals(RENEW)){
            return true;
        }else{
            // For any other init type, such as ONLY_FLOW, a step runs again only if its bit is set
            // in initPartFlag.
            return hasErrorFlag(initPartFlag,flag);
        }
    }

    public static void main(String[] args) {
    }
}
