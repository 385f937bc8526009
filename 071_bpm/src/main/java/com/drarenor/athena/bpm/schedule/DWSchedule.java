/*
 * Builds schedule definitions as a map of snake_case keys and sends them to the "IScheduleService"
 * service of "DWSys" through the container context. Callers chain builder setters, then one of the
 * build methods, which sets the schedule type, job name and timing key, fills defaults and submits
 * an add request under the "paramMap" key. exeDWSchedule can also be called directly with the
 * enable, disable or remove method names. The default module name is static state shared by the
 * whole process and changed through setModule.
 */
package com.drarenor.athena.bpm.schedule;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.DWDefaultParameters;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.bpm.common.security.SecurityUtil;
import com.drarenor.athena.bpm.common.security.UserProfile;
import com.drarenor.athena.bpm.common.util.DateUtils;
import com.drarenor.athena.bpm.common.util.GsonUtils;
import com.drarenor.athena.bpm.common.util.IdGenerator;
import com.drarenor.athena.bpm.common.util.JsonUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class DWSchedule {
    /**
     * 排程-新增
     **/
    public static final String ADD = "addSchedule";
    /**
     * 排程-删除
     **/
    public static final String DEL = "removeSchedule";

    /**
     * 排程启用
     */
    public static final String ENABLE = "enableSchedule";

    /**
     * 排程停用
     */
    public static final String DISABLE = "disableSchedule";

    public static final String SCHEDULE_ID_LIST = "scheduleIdList";
    /**
     * Parameter key under which build sends the whole schedule map.
     */
    public static final String PARAM_MAP = "paramMap";
    private static final String SCHEDULE_SERVICE = "IScheduleService";
    /**
     * Read by every builder's build when no module_name was set, so changing it affects all later
     * builds in the process.
     */
    private static String MODULE_NAME = "BPM";

    /**
     * 设置模组
     **/
    public static void setModule(String module) {
        MODULE_NAME = module;
    }

    /**
     * 执行Schedule服务
     *
     * @return Object
     * @throws DWException
     */
    public static Object exeDWSchedule(String method, String key, Object value) throws DWException {
        try {
            // The current user's profile is passed along as the profile of each invocation.
            Map<String, Object> profile = SecurityUtil.getProfile();
            DWDefaultParameters parameters = new DWDefaultParameters();
            // execute api
            parameters.put(key, GsonUtils.toObject(JsonUtils.toJson(value), Object.class));
            // The value was serialized to JSON and parsed back as a generic Object, so beans such
            // as UserProfile arrive as JSON-shaped structures rather than their own types.
            return DWContainerContext.getInstance().invoke("DWSys", SCHEDULE_SERVICE, method, parameters, profile);
        } catch (Exception e) {
            // Any failure, from the profile lookup, serialization or the remote call, becomes a
            // DWException with the same fixed code and message whichever method was called.
            throw new DWException("900100100", "创建排程异常", e);
        }
    }


    /**
     * 从 DWScheduleBuilder 获取建造者构建新对象。
     *
     * @return DWScheduleBuilder
     */
    public static DWScheduleBuilder builder() {
        // Each call starts a builder with empty maps; a builder keeps its state across build
        // calls.
        return new DWScheduleBuilder();
    }

    /**
     * schedule builder
     */
    public static class DWScheduleBuilder {
        /**
         * Top-level schedule fields sent to the service; setting a key again overwrites the
         * earlier value.
         */
        private final Map<String, Object> parameters = new HashMap<>();
        /**
         * Collects data, userProfile and header, and is sent as schedule_param only when
         * scheduleParam was never called.
         */
        private final Map<String, Object> _scheduleParam = new HashMap<>();
        /**
         * Nested under "header" inside _scheduleParam at build time.
         */
        private final Map<String, Object> _scheduleHeader = new HashMap<>();

        /**
         * 设置schedule id属性
         **/
        public DWScheduleBuilder scheduleId(String scheduleId) {
            parameters.put("schedule_id", scheduleId);
            return this;
        }

        /**
         * 设置schedule name属性
         **/
        public DWScheduleBuilder scheduleName(String scheduleName) {
            parameters.put("schedule_name", scheduleName);
            return this;
        }

        /**
         * 设置module name属性
         **/
        public DWScheduleBuilder moduleName(String moduleName) {
            parameters.put("module_name", moduleName);
            return this;
        }

        /**
         * 设置 job name属性
         **/
        public DWScheduleBuilder jobName(String jobName) {
            parameters.put("job_name", jobName);
            return this;
        }

        /**
         * 设置job类型属性
         *
         * @param scheduleType 1-单次执行，2-循环执行
         **/
        public DWScheduleBuilder scheduleType(String scheduleType) {
            // The build helpers overwrite this: buildByTiming sets "1", the cycle builders set
            // "2".
            parameters.put("schedule_type", scheduleType);
            return this;
        }

        /**
         * 设置排程是否启用 Y-是，N-否
         *
         **/
        public DWScheduleBuilder enableStatus(String enableStatus) {
            parameters.put("enable_status", enableStatus);
            return this;
        }


        /**
         * 設定描述屬性
         **/
        public DWScheduleBuilder description(String description) {
            parameters.put("description", description);
            return this;
        }

        public DWScheduleBuilder effectiveTime(String effectiveTime) {
            parameters.put("effective_time", effectiveTime);
            return this;
        }

        public DWScheduleBuilder expireTime(String expireTime) {
            parameters.put("expire_time", expireTime);
            return this;
        }

        /**
         * 單次執行最大超時時間
         **/
        public DWScheduleBuilder maxRuntime(String maxRuntime) {
            parameters.put("max_runtime", maxRuntime);
            return this;
        }

        /**
         * 排程相關參數（也就是API的參數）內容會由每個程式去定義
         **/
        public DWScheduleBuilder scheduleParam(Object scheduleParam) {
            // A value set here takes precedence over scheduleData, scheduleUser and
            // scheduleHeader, which build then drops; build keeps it only if it is a Map, since
            // MapUtils.getMap otherwise substitutes an empty map.
            parameters.put("schedule_param", scheduleParam);
            return this;
        }

        /**
         * 排程相關参数 => 实际执行的data
         **/
        public DWScheduleBuilder scheduleData(Object data) {
            // Sent under "data" in the map build places at schedule_param.
            _scheduleParam.put("data", data);
            return this;
        }

        /**
         * 排程相關参数 => Schedule内所记录执行时所需的用戶信息
         **/
        public DWScheduleBuilder scheduleUser(UserProfile userProfile) {
            _scheduleParam.put("userProfile", userProfile);
            return this;
        }

        /**
         * 排程相關参数 => 组装schedule_header
         **/
        public DWScheduleBuilder scheduleHeader(String key, Object value) {
            // A repeated key keeps the last value.
            _scheduleHeader.put(key, value);
            return this;
        }


        /**
         * 設定下次執行時間 格式：yyyyMMdd HHmmss
         * 是格式datetime
         **/
        public DWScheduleBuilder nextExecuteTime(String nextExecuteTime) {
            parameters.put("next_execute_time", nextExecuteTime);
            return this;
        }

        /**
         * 排程所對應的程式編號 會由每個程式去增加固定編號
         **/
        public DWScheduleBuilder programCode(String programCode) {
            parameters.put("program_code", programCode);
            return this;
        }

        /**
         * 設定是否可以同時執行
         * Y - 可以同時執行 N - 不可以同時執行
         **/
        public DWScheduleBuilder allowConcurrent(String allowConcurrent) {
            parameters.put("is_allow_concurrent", allowConcurrent);
            return this;
        }

        /**
         * 新增參數屬性
         * 當參數key值符合屬性有設值就會使用此設定 否則會使用預設值
         */
        public DWScheduleBuilder addParameter(String key, String value) {
            // Accepts any key, so it can also overwrite the fields that the named setters use.
            parameters.put(key, value);
            return this;
        }


        /**
         * 建置排程時，先把共用參數封裝起來
         *
         * @return 回傳執行完的Json
         */
        public Object build() throws DWException {
            // 将单个排程参数放到schedule_param详参
            if (!parameters.containsKey("schedule_param")) {
                // The header map is always included, even when empty, beside whichever of data and
                // userProfile were set.
                _scheduleParam.put("header", _scheduleHeader);
                parameters.put("schedule_param", _scheduleParam);
            }
            // build generic object
            scheduleId(MapUtils.getString(parameters, "schedule_id", IdGenerator.nextUUID()))
                    .scheduleParam(MapUtils.getMap(parameters, "schedule_param", new HashMap<>()))
                    .enableStatus(MapUtils.getString(parameters, "enable_status", "Y"))
                    .allowConcurrent(MapUtils.getString(parameters, "is_allow_concurrent", "Y"))
                    .maxRuntime(MapUtils.getString(parameters, "max_runtime", "5"))
                    .description(MapUtils.getString(parameters, "description", "指定时间执行"))
                    .moduleName(MapUtils.getString(parameters, "module_name", MODULE_NAME));

            // The chain above filled each missing key first: a new UUID for schedule_id, "Y" for
            // enable_status and is_allow_concurrent, "5" for max_runtime, a default description
            // and MODULE_NAME for module_name. A second build on the same builder reuses the
            // stored schedule_id and schedule_param.
            return DWSchedule.exeDWSchedule(ADD, PARAM_MAP, parameters);
        }

        /**
         * 月建置循环排程，send 月参数
         *
         * @param month 要指定月份的参数
         * @param jobName   排程名称
         * @return 回传执行完的Json
         */
        public Object buildCycleByMonth(String month, String jobName) throws DWException {
            // scheduleName falls back to jobName only when no schedule_name was set earlier, so an
            // explicit name survives.
            return scheduleType("2")
                    .jobName(jobName)
                    .scheduleName(MapUtils.getString(parameters, "schedule_name", jobName))
                    .addParameter("month", month)
                    .build();
        }

        /**
         * 日建置循环排程，send 月、日、周循环参数
         *
         * @param weekOfMonth 月的周清单
         * @param dayOfWeek   星期清单
         * @param jobName     排程名称
         * @return 回传执行完的Json
         */
        public Object buildCycleByDay(String weekOfMonth, String dayOfWeek, String dayOfMonth, String jobName) throws DWException {
            // Adds week_of_month, then lets the three-argument overload set the remaining keys and
            // submit.
            return addParameter("week_of_month", weekOfMonth)
                    .buildCycleByDay(dayOfWeek, dayOfMonth, jobName);
        }

        /**
         * 日建置循环排程，send 日、周循环参数
         *
         * @param dayOfWeek 星期清单
         * @param jobName   排程名称
         * @return 回传执行完的Json
         */
        public Object buildCycleByDay(String dayOfWeek, String dayOfMonth, String jobName) throws DWException {
            // day_of_week and day_of_month are stored as given, including null values.
            return scheduleType("2")
                    .jobName(jobName)
                    .scheduleName(MapUtils.getString(parameters, "schedule_name", jobName))
                    .addParameter("day_of_week", dayOfWeek)
                    .addParameter("day_of_month", dayOfMonth)
                    .build();
        }

        /**
         * 循环排程，send 指定key的循环参数
         *
         * @param key     循环参数的key值
         * @param cycleVal 循环参数的值
         * @param jobName  排程名称
         * @return 回传执行完的Json
         */
        public Object buildCycleByTime(String key, String cycleVal, String jobName) throws DWException {
            // The key is chosen by the caller, so any cycle field can be sent beside schedule type
            // "2".
            return scheduleType("2")
                    .jobName(jobName)
                    .scheduleName(MapUtils.getString(parameters, "schedule_name", jobName))
                    .addParameter(key, cycleVal)
                    .build();
        }

        /**
         * 建置排程单次参数，send指定时间
         *
         * @param dateTime 选择的时间
         * @param jobName  排程名称
         * @return 回传执行完的Json
         */
        public Object buildByTiming(Date dateTime, String jobName) throws DWException {
            // Single-run type "1"; assign_time carries dateTime as an eight-digit date, a space
            // and a six-digit 24-hour time.
            return scheduleType("1")
                    .jobName(jobName)
                    .scheduleName(MapUtils.getString(parameters, "schedule_name", jobName))
                    .addParameter("assign_time", DateUtils.formatToString(dateTime, "yyyyMMdd HHmmss"))
                    .build();
        }
    }
}
