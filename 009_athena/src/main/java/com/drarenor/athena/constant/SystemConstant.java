/*
 * Groups upgrade-notification constants in two nested classes: int status codes 1 to 4, written as
 * hex literals, and the success and fail delivery-result strings.
 */
package com.drarenor.athena.constant;

public class SystemConstant {

    public class UpgradeNotificationStatusConstant {

        public static final int INVALID = 0x1;

        public static final int VALID = 0x2;

        public static final int FAILURE = 0x3;


        // 终态
        public static final int TERMINAL = 0x4;
    }

    public class UpgradeNotificationDeliveryResultConstant {

        public static final String SUCCESS = "success";

        public static final String FAIL = "fail";
    }

}
