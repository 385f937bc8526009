/*
 * Builds and takes apart task list names whose segments are separated by '$' and which may end
 * with the RPC router key from ConfigConstant. appendRpcRouterKey and removeRpcRouterKey undo each
 * other by length. removeRpcRouterKeyAndHostName keeps the first three segments.
 * getTaskListRouterKey returns the last segment with its '$' restored, and
 * removeRpcRouterKeyDollarSign turns that into a number.
 */
package com.drarenor.athena.sccommon.util;

import com.drarenor.athena.sccommon.constant.ConfigConstant;

public class TaskListUtil {

    /**
     * Tries COMPUTERNAME first, then HOSTNAME, and returns null when neither variable is set.
     */
    public static String getHostOrComputerName() {
        String hostOrComputerName = System.getenv("COMPUTERNAME");
        if (hostOrComputerName == null) {
            hostOrComputerName = System.getenv("HOSTNAME");
        }
        return hostOrComputerName;
    }

    public static String appendRpcRouterKeyAndHostName(String taskList) {
        // only the rpc router key is appended
        return appendRpcRouterKey(taskList);
    }

    public static String escapeSpecialCharacters(String taskList) {
        if (taskList == null || taskList.isEmpty()) {
            return taskList;
        }
        // The round trip only restores names that had no "__" of their own: "a__b" passes escaping
        // unchanged but unescapes to "a-b".
        return taskList.replace("-", "__");
    }

    public static String unescapeSpecialCharacters(String escapedTaskList) {
        if (escapedTaskList == null || escapedTaskList.isEmpty()) {
            return escapedTaskList;
        }
        return escapedTaskList.replace("__", "-");
    }

    public static String appendRpcRouterKey(String taskList) {
        return taskList + ConfigConstant.RPC_ROUTER_KEY;
    }

    public static String removeRpcRouterKeyAndHostName(String taskList) {
        // keeps the first three '$'-separated segments
        String[] splitTaskList = taskList.split("\\$");
        return splitTaskList[0] + "$" + splitTaskList[1] + "$" + splitTaskList[2];
    }

    public static String removeRpcRouterKey(String taskList) {
        // Cuts by the constant's length without checking that the string really ends with it, so
        // the input must come from appendRpcRouterKey.
        return taskList.substring(0, taskList.length() - ConfigConstant.RPC_ROUTER_KEY.length());
    }

    public static int removeRpcRouterKeyDollarSign(String rpcRouterKey) {
        // Drops the first character, the '$' that getTaskListRouterKey adds, and parses the rest.
        // For example "$2250" gives 2250, and non-digits throw NumberFormatException.
        return Integer.parseInt(rpcRouterKey.substring(1));
    }

    public static String getTaskListRouterKey(String taskListWithRouterKey) {
        String[] splitTaskList = taskListWithRouterKey.split("\\$");
        // For "a$b$2250" the result is "$2250". Input with no '$' comes back whole with a '$' in
        // front.
        return "$" + splitTaskList[splitTaskList.length-1];
    }

    public static void main(String[] args) throws Exception {

        String hostName = getHostOrComputerName();
        // Takes the last five characters. Throws if the name is null or shorter than five
        // characters.
        String hostNamePostFiveSymbol = hostName.substring(hostName.length()-5,hostName.length());
        System.out.println(hostNamePostFiveSymbol);

        String taskList = "scGlobalTenant$map_SupplierTrackPlanPlant$66$2250";
        String taskListWithouRpcRouterKeyAndHostName = removeRpcRouterKeyAndHostName(taskList);
        System.out.println(taskListWithouRpcRouterKeyAndHostName);


        String taskList2 = "scGlobalTenant$dap_prezzure_test1$2";

        String hostOrComputerName = getHostOrComputerName();
        System.out.println(hostOrComputerName);
    }

}
