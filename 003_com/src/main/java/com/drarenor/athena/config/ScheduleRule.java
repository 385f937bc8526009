/*
 * Holds one schedule's settings as a mutable set of 28 nullable properties, with no validation,
 * defaults or interpretation: callers fill it through the setters and read it back through the
 * getters. Fourteen settings are plain Strings, the two flags are Boolean wrappers so an unset
 * flag stays null instead of false, and twelve settings are typed Object so each keeps whatever
 * runtime type the caller stored. equals, hashCode and toString all walk the same 28 properties
 * through the getters in declaration order, so two rules are equal only when every single property
 * matches.
 */
package com.drarenor.athena.config;

/**
 * There is only the implicit no-argument constructor, so a new instance starts with every property
 * null, and two freshly created rules compare equal and hash alike.
 */
public class ScheduleRule {

    /**
     * Boolean wrapper rather than boolean: null means never set, and equals treats null, TRUE and
     * FALSE as three distinct values, so waitThis null against FALSE makes two rules unequal.
     */
    private Boolean waitThis;
    private Boolean executeImmediately;
    /**
     * String settings are kept as raw text with no trimming, parsing or format check, so values
     * differing only in spacing or case, such as "09:00" and "9:00", count as different in equals
     * and hashCode.
     */
    private String stopCondition;
    private String schedule_name;
    private String exclude_date;
    private String exclude_time;
    private String schedule_type;
    /**
     * Typed Object, so it keeps the runtime type of whatever was stored; equality then follows
     * that type's equals, which makes Integer 30 and Long 30L unequal even though both print as 30
     * in toString.
     */
    private Object delay_seconds;
    private String assign_time;
    private String month;
    private  String day_of_week;
    private  String day_of_month;
    private  String week_of_month;
    private  String time;
    private  String start_time;
    private  String end_time;
    /**
     * From here to byWeeklyday every setting is typed Object as well; a value stored as the String
     * "1" and one stored as Integer 1 make two otherwise identical rules unequal.
     */
    private Object repeat_type;
    private Object repeat_count;
    private Object frequency;
    private Object minutely;
    private Object hourly;
    private Object daily;
    private Object weekly;
    private Object monthly;
    private Object byday;
    private Object bymonthday;
    private Object byWeeklyday;
    /**
     * Compared by exact text like the other String settings; nothing here parses it or checks it
     * against the separate Object-typed settings above.
     */
    private String r_rule;

    /**
     * Getters return the stored reference with no copy and no default, so an unset property comes
     * back as null and callers must handle that.
     */
    public Boolean getWaitThis() {
        return waitThis;
    }

    public Boolean getExecuteImmediately() {
        return executeImmediately;
    }

    public String getStopCondition() {
        return stopCondition;
    }

    public String getSchedule_name() {
        return schedule_name;
    }

    public String getExclude_date() {
        return exclude_date;
    }

    public String getExclude_time() {
        return exclude_time;
    }

    public String getSchedule_type() {
        return schedule_type;
    }

    /**
     * Returns whatever object was stored, of any type; a caller that casts it to a specific type
     * gets a ClassCastException if a different type was put in.
     */
    public Object getDelay_seconds() {
        return delay_seconds;
    }

    public String getAssign_time() {
        return assign_time;
    }

    public String getMonth() {
        return month;
    }

    public String getDay_of_week() {
        return day_of_week;
    }

    public String getDay_of_month() {
        return day_of_month;
    }

    public String getWeek_of_month() {
        return week_of_month;
    }

    public String getTime() {
        return time;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public Object getRepeat_type() {
        return repeat_type;
    }

    public Object getRepeat_count() {
        return repeat_count;
    }

    public Object getFrequency() {
        return frequency;
    }

    public Object getMinutely() {
        return minutely;
    }

    public Object getHourly() {
        return hourly;
    }

    public Object getDaily() {
        return daily;
    }

    public Object getWeekly() {
        return weekly;
    }

    public Object getMonthly() {
        return monthly;
    }

    public Object getByday() {
        return byday;
    }

    public Object getBymonthday() {
        return bymonthday;
    }

    public Object getByWeeklyday() {
        return byWeeklyday;
    }

    public String getR_rule() {
        return r_rule;
    }

    /**
     * Setters assign the argument directly with no null check or validation; passing null clears
     * the property. Because equals and hashCode read these fields, a rule must not be changed
     * while it is a key in a HashMap or an element of a HashSet, or it can no longer be found
     * there.
     */
    public void setWaitThis(Boolean waitThis) {
        this.waitThis = waitThis;
    }

    public void setExecuteImmediately(Boolean executeImmediately) {
        this.executeImmediately = executeImmediately;
    }

    public void setStopCondition(String stopCondition) {
        this.stopCondition = stopCondition;
    }

    public void setSchedule_name(String schedule_name) {
        this.schedule_name = schedule_name;
    }

    public void setExclude_date(String exclude_date) {
        this.exclude_date = exclude_date;
    }

    public void setExclude_time(String exclude_time) {
        this.exclude_time = exclude_time;
    }

    public void setSchedule_type(String schedule_type) {
        this.schedule_type = schedule_type;
    }

    /**
     * Accepts any object, so the type stored here decides how equals, hashCode and toString later
     * treat this property.
     */
    public void setDelay_seconds(Object delay_seconds) {
        this.delay_seconds = delay_seconds;
    }

    public void setAssign_time(String assign_time) {
        this.assign_time = assign_time;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setDay_of_week(String day_of_week) {
        this.day_of_week = day_of_week;
    }

    public void setDay_of_month(String day_of_month) {
        this.day_of_month = day_of_month;
    }

    public void setWeek_of_month(String week_of_month) {
        this.week_of_month = week_of_month;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setRepeat_type(Object repeat_type) {
        this.repeat_type = repeat_type;
    }

    public void setRepeat_count(Object repeat_count) {
        this.repeat_count = repeat_count;
    }

    public void setFrequency(Object frequency) {
        this.frequency = frequency;
    }

    public void setMinutely(Object minutely) {
        this.minutely = minutely;
    }

    public void setHourly(Object hourly) {
        this.hourly = hourly;
    }

    public void setDaily(Object daily) {
        this.daily = daily;
    }

    public void setWeekly(Object weekly) {
        this.weekly = weekly;
    }

    public void setMonthly(Object monthly) {
        this.monthly = monthly;
    }

    public void setByday(Object byday) {
        this.byday = byday;
    }

    public void setBymonthday(Object bymonthday) {
        this.bymonthday = bymonthday;
    }

    public void setByWeeklyday(Object byWeeklyday) {
        this.byWeeklyday = byWeeklyday;
    }

    public void setR_rule(String r_rule) {
        this.r_rule = r_rule;
    }

    /**
     * Compares all 28 properties in declaration order and returns false at the first mismatch, so
     * the cost depends on how early two rules differ.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false before any field is read.
        if (!(o instanceof ScheduleRule)) return false;
        final ScheduleRule other = (ScheduleRule) o;
        // Asks the other object whether it accepts this one too; a subclass that overrides
        // canEqual to require its own type refuses a plain ScheduleRule from either side, which
        // keeps a.equals(b) and b.equals(a) in agreement.
        if (!other.canEqual((Object) this)) return false;
        // Reads through the getters rather than the fields, so a subclass that overrides a getter
        // changes what is compared here.
        final Object this$waitThis = this.getWaitThis();
        final Object other$waitThis = other.getWaitThis();
        // The rule used for every property: if this side is null the other must be null too,
        // otherwise this side's equals decides. Example: waitThis null here and TRUE on the other
        // side returns false at this line.
        if (this$waitThis == null ? other$waitThis != null : !this$waitThis.equals(other$waitThis)) return false;
        final Object this$executeImmediately = this.getExecuteImmediately();
        final Object other$executeImmediately = other.getExecuteImmediately();
        if (this$executeImmediately == null ? other$executeImmediately != null : !this$executeImmediately.equals(other$executeImmediately))
            return false;
        final Object this$stopCondition = this.getStopCondition();
        final Object other$stopCondition = other.getStopCondition();
        if (this$stopCondition == null ? other$stopCondition != null : !this$stopCondition.equals(other$stopCondition))
            return false;
        final Object this$schedule_name = this.getSchedule_name();
        final Object other$schedule_name = other.getSchedule_name();
        if (this$schedule_name == null ? other$schedule_name != null : !this$schedule_name.equals(other$schedule_name))
            return false;
        final Object this$exclude_date = this.getExclude_date();
        final Object other$exclude_date = other.getExclude_date();
        if (this$exclude_date == null ? other$exclude_date != null : !this$exclude_date.equals(other$exclude_date))
            return false;
        final Object this$exclude_time = this.getExclude_time();
        final Object other$exclude_time = other.getExclude_time();
        if (this$exclude_time == null ? other$exclude_time != null : !this$exclude_time.equals(other$exclude_time))
            return false;
        final Object this$schedule_type = this.getSchedule_type();
        final Object other$schedule_type = other.getSchedule_type();
        if (this$schedule_type == null ? other$schedule_type != null : !this$schedule_type.equals(other$schedule_type))
            return false;
        // For Object-typed properties the stored value's own equals decides; an array stored here
        // matches only the very same array instance, because arrays compare by identity.
        final Object this$delay_seconds = this.getDelay_seconds();
        final Object other$delay_seconds = other.getDelay_seconds();
        if (this$delay_seconds == null ? other$delay_seconds != null : !this$delay_seconds.equals(other$delay_seconds))
            return false;
        final Object this$assign_time = this.getAssign_time();
        final Object other$assign_time = other.getAssign_time();
        if (this$assign_time == null ? other$assign_time != null : !this$assign_time.equals(other$assign_time))
            return false;
        final Object this$month = this.getMonth();
        final Object other$month = other.getMonth();
        if (this$month == null ? other$month != null : !this$month.equals(other$month)) return false;
        final Object this$day_of_week = this.getDay_of_week();
        final Object other$day_of_week = other.getDay_of_week();
        if (this$day_of_week == null ? other$day_of_week != null : !this$day_of_week.equals(other$day_of_week))
            return false;
        final Object this$day_of_month = this.getDay_of_month();
        final Object other$day_of_month = other.getDay_of_month();
        if (this$day_of_month == null ? other$day_of_month != null : !this$day_of_month.equals(other$day_of_month))
            return false;
        final Object this$week_of_month = this.getWeek_of_month();
        final Object other$week_of_month = other.getWeek_of_month();
        if (this$week_of_month == null ? other$week_of_month != null : !this$week_of_month.equals(other$week_of_month))
            return false;
        final Object this$time = this.getTime();
        final Object other$time = other.getTime();
        if (this$time == null ? other$time != null : !this$time.equals(other$time)) return false;
        final Object this$start_time = this.getStart_time();
        final Object other$start_time = other.getStart_time();
        if (this$start_time == null ? other$start_time != null : !this$start_time.equals(other$start_time))
            return false;
        final Object this$end_time = this.getEnd_time();
        final Object other$end_time = other.getEnd_time();
        if (this$end_time == null ? other$end_time != null : !this$end_time.equals(other$end_time)) return false;
        final Object this$repeat_type = this.getRepeat_type();
        final Object other$repeat_type = other.getRepeat_type();
        if (this$repeat_type == null ? other$repeat_type != null : !this$repeat_type.equals(other$repeat_type))
            return false;
        final Object this$repeat_count = this.getRepeat_count();
        final Object other$repeat_count = other.getRepeat_count();
        if (this$repeat_count == null ? other$repeat_count != null : !this$repeat_count.equals(other$repeat_count))
            return false;
        final Object this$frequency = this.getFrequency();
        final Object other$frequency = other.getFrequency();
        if (this$frequency == null ? other$frequency != null : !this$frequency.equals(other$frequency)) return false;
        final Object this$minutely = this.getMinutely();
        final Object other$minutely = other.getMinutely();
        if (this$minutely == null ? other$minutely != null : !this$minutely.equals(other$minutely)) return false;
        final Object this$hourly = this.getHourly();
        final Object other$hourly = other.getHourly();
        if (this$hourly == null ? other$hourly != null : !this$hourly.equals(other$hourly)) return false;
        final Object this$daily = this.getDaily();
        final Object other$daily = other.getDaily();
        if (this$daily == null ? other$daily != null : !this$daily.equals(other$daily)) return false;
        final Object this$weekly = this.getWeekly();
        final Object other$weekly = other.getWeekly();
        if (this$weekly == null ? other$weekly != null : !this$weekly.equals(other$weekly)) return false;
        final Object this$monthly = this.getMonthly();
        final Object other$monthly = other.getMonthly();
        if (this$monthly == null ? other$monthly != null : !this$monthly.equals(other$monthly)) return false;
        final Object this$byday = this.getByday();
        final Object other$byday = other.getByday();
        if (this$byday == null ? other$byday != null : !this$byday.equals(other$byday)) return false;
        final Object this$bymonthday = this.getBymonthday();
        final Object other$bymonthday = other.getBymonthday();
        if (this$bymonthday == null ? other$bymonthday != null : !this$bymonthday.equals(other$bymonthday))
            return false;
        final Object this$byWeeklyday = this.getByWeeklyday();
        final Object other$byWeeklyday = other.getByWeeklyday();
        if (this$byWeeklyday == null ? other$byWeeklyday != null : !this$byWeeklyday.equals(other$byWeeklyday))
            return false;
        final Object this$r_rule = this.getR_rule();
        final Object other$r_rule = other.getR_rule();
        if (this$r_rule == null ? other$r_rule != null : !this$r_rule.equals(other$r_rule)) return false;
        // Reached only when all 28 properties matched, including pairs that were both null.
        return true;
    }

    /**
     * Hook that equals calls on the other object; a subclass adding state should override it
     * together with equals so that comparison stays symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ScheduleRule;
    }

    /**
     * Folds the same 28 properties as equals in the same order, so equal rules always get equal
     * hashes; each step multiplies the running value by 59 and adds the property's hash, or 43
     * when it is null.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Worked start: with waitThis null the result becomes 1*59+43 = 102, and with
        // executeImmediately also null it becomes 102*59+43 = 6061. Later steps overflow int and
        // wrap silently, which still gives the same value for the same contents.
        int result = 1;
        final Object $waitThis = this.getWaitThis();
        result = result * PRIME + ($waitThis == null ? 43 : $waitThis.hashCode());
        final Object $executeImmediately = this.getExecuteImmediately();
        result = result * PRIME + ($executeImmediately == null ? 43 : $executeImmediately.hashCode());
        final Object $stopCondition = this.getStopCondition();
        result = result * PRIME + ($stopCondition == null ? 43 : $stopCondition.hashCode());
        final Object $schedule_name = this.getSchedule_name();
        result = result * PRIME + ($schedule_name == null ? 43 : $schedule_name.hashCode());
        final Object $exclude_date = this.getExclude_date();
        result = result * PRIME + ($exclude_date == null ? 43 : $exclude_date.hashCode());
        final Object $exclude_time = this.getExclude_time();
        result = result * PRIME + ($exclude_time == null ? 43 : $exclude_time.hashCode());
        final Object $schedule_type = this.getSchedule_type();
        result = result * PRIME + ($schedule_type == null ? 43 : $schedule_type.hashCode());
        final Object $delay_seconds = this.getDelay_seconds();
        // Object-typed values hash by their runtime type: Integer 30 and Long 30L both contribute
        // 30 here, so they collide in hashing even though equals tells them apart.
        result = result * PRIME + ($delay_seconds == null ? 43 : $delay_seconds.hashCode());
        final Object $assign_time = this.getAssign_time();
        result = result * PRIME + ($assign_time == null ? 43 : $assign_time.hashCode());
        final Object $month = this.getMonth();
        result = result * PRIME + ($month == null ? 43 : $month.hashCode());
        final Object $day_of_week = this.getDay_of_week();
        result = result * PRIME + ($day_of_week == null ? 43 : $day_of_week.hashCode());
        final Object $day_of_month = this.getDay_of_month();
        result = result * PRIME + ($day_of_month == null ? 43 : $day_of_month.hashCode());
        final Object $week_of_month = this.getWeek_of_month();
        result = result * PRIME + ($week_of_month == null ? 43 : $week_of_month.hashCode());
        final Object $time = this.getTime();
        result = result * PRIME + ($time == null ? 43 : $time.hashCode());
        final Object $start_time = this.getStart_time();
        result = result * PRIME + ($start_time == null ? 43 : $start_time.hashCode());
        final Object $end_time = this.getEnd_time();
        result = result * PRIME + ($end_time == null ? 43 : $end_time.hashCode());
        final Object $repeat_type = this.getRepeat_type();
        result = result * PRIME + ($repeat_type == null ? 43 : $repeat_type.hashCode());
        final Object $repeat_count = this.getRepeat_count();
        result = result * PRIME + ($repeat_count == null ? 43 : $repeat_count.hashCode());
        final Object $frequency = this.getFrequency();
        result = result * PRIME + ($frequency == null ? 43 : $frequency.hashCode());
        final Object $minutely = this.getMinutely();
        result = result * PRIME + ($minutely == null ? 43 : $minutely.hashCode());
        final Object $hourly = this.getHourly();
        result = result * PRIME + ($hourly == null ? 43 : $hourly.hashCode());
        final Object $daily = this.getDaily();
        result = result * PRIME + ($daily == null ? 43 : $daily.hashCode());
        final Object $weekly = this.getWeekly();
        result = result * PRIME + ($weekly == null ? 43 : $weekly.hashCode());
        final Object $monthly = this.getMonthly();
        result = result * PRIME + ($monthly == null ? 43 : $monthly.hashCode());
        final Object $byday = this.getByday();
        result = result * PRIME + ($byday == null ? 43 : $byday.hashCode());
        final Object $bymonthday = this.getBymonthday();
        result = result * PRIME + ($bymonthday == null ? 43 : $bymonthday.hashCode());
        final Object $byWeeklyday = this.getByWeeklyday();
        result = result * PRIME + ($byWeeklyday == null ? 43 : $byWeeklyday.hashCode());
        final Object $r_rule = this.getR_rule();
        result = result * PRIME + ($r_rule == null ? 43 : $r_rule.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Concatenates every property in declaration order; a null prints as the text null, so an
        // unset property and a String holding "null" look the same, and Object-typed values print
        // through their own toString.
        return "ScheduleRule(waitThis=" + this.getWaitThis() + ", executeImmediately=" + this.getExecuteImmediately() + ", stopCondition=" + this.getStopCondition() + ", schedule_name=" + this.getSchedule_name() + ", exclude_date=" + this.getExclude_date() + ", exclude_time=" + this.getExclude_time() + ", schedule_type=" + this.getSchedule_type() + ", delay_seconds=" + this.getDelay_seconds() + ", assign_time=" + this.getAssign_time() + ", month=" + this.getMonth() + ", day_of_week=" + this.getDay_of_week() + ", day_of_month=" + this.getDay_of_month() + ", week_of_month=" + this.getWeek_of_month() + ", time=" + this.getTime() + ", start_time=" + this.getStart_time() + ", end_time=" + this.getEnd_time() + ", repeat_type=" + this.getRepeat_type() + ", repeat_count=" + this.getRepeat_count() + ", frequency=" + this.getFrequency() + ", minutely=" + this.getMinutely() + ", hourly=" + this.getHourly() + ", daily=" + this.getDaily() + ", weekly=" + this.getWeekly() + ", monthly=" + this.getMonthly() + ", byday=" + this.getByday() + ", bymonthday=" + this.getBymonthday() + ", byWeeklyday=" + this.getByWeeklyday() + ", r_rule=" + this.getR_rule() + ")";
    }
}
