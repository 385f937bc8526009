/*
 * Records which tenant initialisation steps failed as bit flags in a short, with each error
 * constant a distinct bit, and decides for each step whether a later run should execute it.
 */
package com.drarenor.athena.datamap.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TenantInitResultUtil {
    private static final Logger log = LoggerFactory.getLogger(TenantInitResultUtil.class);



    public static final String RENEW = "RENEW";

    public static final String ONLY_FLOW = "ONLY_FLOW";



    /**
     * Flags run 4, 8, 16, and so on up to 8<<7 = 1024, one bit each, so they can be OR-ed together
     * and still fit in a short.
     */
    public static short ERROR_NO_FLOW_TEMPLATE =4;

    public static short ERROR_INIT_PARADIGM = 8;

    public static short ERROR_INIT_MONITORRULE = 8<<1;


    public static short ERROR_SYNC_DUTY = 8<<2;


    public static short ERROR_SYNC_LEVEL= 8<<3;

    public static short ERROR_INIT_DATAMAP=8<<4;

    public static short ERROR_START_ENTERPRISE_OPERATION=8<<5;

    public static short ERROR_CREATE_NEO4J_ENTITY=8<<6;

    public static short ERROR_NO_APP_ENTITY=8<<7;

    public static short addErrorFlag(short currentFlag,short errorFlag){
        return (short)(currentFlag | errorFlag);
    }

    public static boolean hasErrorFlag(short currentFlag,short errorFlag){
        // Any overlap with the given flag counts: 20 (4|16) has ERROR_INIT_MONITORRULE (16) but
        // not ERROR_SYNC_DUTY (32).
        return (currentFlag&errorFlag)>0;
    }
    public static short deductErrorFlag(short currentFlag,short errorFlag){
        // Clears the flag's bits, e.g. 20 & ~4 = 16.
        return (short)(currentFlag & (~errorFlag) );
    }

    public static boolean hasNoError(short currentFlag){

        // Every error flag is at least 4, so any recorded error gives 4 or more, while 0 and 1
        // read as no error.
        return currentFlag<2;
    }

    /**
     * 判断该模块是否需要执行
     * @param initType
     * @param initPartFlag
     * @param flag
     * @return
     */
    public static boolean needExecute(String initType,short initPartFlag,short flag){
        // A null type or RENEW runs every step; any other type, such as ONLY_FLOW, reruns only the
        // steps whose flag is set in initPartFlag.
        if(initType == null || RENEW.equals(initType) ){
            return true;
        }else{
            return hasErrorFlag(initPartFlag,flag); //检查是否需要更新执行
        }
    }

    public static void main(String[] args) {
    }
}
