/*
 * Holds request-signing constants: a signature validity window of five minutes in milliseconds (5
 * × 60 × 1000 = 300000), and an enum that pairs each calling system's request-from code with its
 * signing key. Both lookups find a constant by exact code match.
 */
package com.drarenor.athena.knowledgegraph.app;

public class AppCons {
    /**
     * 签名有效期时长
     */
    public static final long EXPIRE_TIME = 5 * 60 * 1000;

    public enum SysEnum {
        SMARTDATA("SD", "<SMARTDATA_SIGN_KEY>");
        private String requestFrom;
        private String key;

        SysEnum(String requestFrom, String key) {
            this.requestFrom = requestFrom;
            this.key = key;
        }

        public String getRequestFrom() {
            return requestFrom;
        }

        public String getKey() {
            return key;
        }
        /**
         * Checks every constant in turn; equals is called on the stored code, so a null argument
         * gives false rather than an exception.
         */
        public static Boolean sysExists(String requestFrom) {
            for (SysEnum values : SysEnum.values()) {
                if (values.getRequestFrom().equals(requestFrom)) {
                    return true;
                }
            }
            return false;
        }
        /**
         * Unknown codes get an empty string rather than null, so callers cannot tell a miss by a
         * null check.
         */
        public static String getKey(String requestFrom) {
            for (SysEnum values : SysEnum.values()) {
                if (values.getRequestFrom().equals(requestFrom)) {
                    return values.getKey();
                }
            }
            return "";
        }
    }

}
