/*
 * Maps named stored-procedure calls in one fixed schema to Java methods through MyBatis
 * annotations, so each method runs one CALL and MyBatis maps every returned row onto a
 * MysqlAllViewEntity. Every method takes the same kind of parameter map: the caller puts
 * start_time and end_time in it, and some procedures also read one more filter key. Through
 * IBaseMapper the interface also inherits the generic MyBatis-Plus mapper operations for
 * MysqlAllViewEntity, so callers get both the procedure queries and table CRUD from one mapper.
 */
package com.drarenor.athena.executionengine.repository.dao;

import com.drarenor.athena.executionengine.repository.IBaseMapper;
import com.drarenor.athena.executionengine.repository.model.MysqlAllViewEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

public interface EngineAllViewMapper extends IBaseMapper<MysqlAllViewEntity> {

    /**
     * The #{...} names are looked up in the params map by exact, case-sensitive key, so the caller
     * must use "start_time" and "end_time" in lower case. A key left out of the map is read as
     * null, and jdbcType=VARCHAR is what lets MyBatis bind that null without a type error. mode=IN
     * marks both as input-only, so nothing is written back into the map after the call.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00010" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //凭证维度查询
    List<MysqlAllViewEntity> getS00010(Map<String, Object> params);

    /**
     * Same two-key contract as getS00010; only the procedure differs, so one map built for a time
     * window can be reused across all the two-parameter methods here.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00011" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //委托人单据
    List<MysqlAllViewEntity> getS00011(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00012" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //被委托人单据
    List<MysqlAllViewEntity> getS00012(Map<String, Object> params);

    /**
     * First of the three-parameter calls: besides the time window, the map must carry an
     * upper-case ITEMNAME key, passed third. Placeholders bind to the procedure's parameters by
     * position, so reordering the concatenated strings changes which value the procedure sees in
     * each slot. If ITEMNAME is missing, the procedure receives null in that slot.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00013" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR}," +
            "#{ITEMNAME,mode=IN,jdbcType=VARCHAR})")
    //科目/科目编号
    List<MysqlAllViewEntity> getS00013(Map<String, Object> params);

    /**
     * Reads its third argument from CUSTOMERNAME instead of ITEMNAME. A map built for getS00013
     * passes null here unless it holds both keys. Extra keys in the map are ignored, since only
     * named placeholders are bound.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00014" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR}," +
            "#{CUSTOMERNAME,mode=IN,jdbcType=VARCHAR})")
    //客户/客户编号
    List<MysqlAllViewEntity> getS00014(Map<String, Object> params);

    /**
     * Takes its third argument from ADMINUNITNAME. With getS00013 and getS00014 it forms a group
     * in which one time window is narrowed by a different single key.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00015" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR}," +
            "#{ADMINUNITNAME,mode=IN,jdbcType=VARCHAR})")
    //归属组织
    List<MysqlAllViewEntity> getS00015(Map<String, Object> params);

    /**
     * The schema name is written into every statement string, so pointing the mapper at another
     * database means editing each annotation. MyBatis does not substitute it at run time.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00020" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //账簿维度查询
    List<MysqlAllViewEntity> getS00020(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00030" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //科目维度查询
    List<MysqlAllViewEntity> getS00030(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00040" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR}," +
            "#{ITEMNAME,mode=IN,jdbcType=VARCHAR})")
    //科目/科目编号
    List<MysqlAllViewEntity> getS00040(Map<String, Object> params);

    /**
     * The _1 suffix belongs to both the procedure name and the Java method name. Unlike getS00040,
     * this call has no third parameter, so passing the same map runs it over the whole time window
     * and ignores any ITEMNAME key.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00040_1" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //科目/科目编号（余额、本年累计借方发生额、本年累计货方发生额）
    List<MysqlAllViewEntity> getS00040_1(Map<String, Object> params);

    /**
     * Uses ITEMNAME just as getS00040 does, so both can share one map.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00041" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR}," +
            "#{ITEMNAME,mode=IN,jdbcType=VARCHAR})")
    //数量维度
    List<MysqlAllViewEntity> getS00041(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00050" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //客户维度查询
    List<MysqlAllViewEntity> getS00050(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00060" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //账簿维度查询
    List<MysqlAllViewEntity> getS00060(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00061" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //委托人单据
    List<MysqlAllViewEntity> getS00061(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00062" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR}," +
            "#{ITEMNAME,mode=IN,jdbcType=VARCHAR})")
    //科目/科目编号
    List<MysqlAllViewEntity> getS00062(Map<String, Object> params);

    /**
     * Same three-parameter shape as getS00014, reading CUSTOMERNAME from the map as the third
     * argument.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00063" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR}," +
            "#{CUSTOMERNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00063(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00064" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR}," +
            "#{ADMINUNITNAME,mode=IN,jdbcType=VARCHAR})")
    //归属组织
    List<MysqlAllViewEntity> getS00064(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00070" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //客户维度查询
    List<MysqlAllViewEntity> getS00070(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00072" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //客户维度查询
    List<MysqlAllViewEntity> getS00072(Map<String, Object> params);

    /**
     * Every method puts its result rows into the same entity type, whatever the procedure. Under
     * MyBatis auto-mapping, returned columns with no matching entity property are dropped, and
     * properties with no matching column stay unset.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00080" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //往来核销维度查询
    List<MysqlAllViewEntity> getS00080(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00090" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //操作类占比维度查询
    List<MysqlAllViewEntity> getS00090(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00091" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //操作人/操作人工号
    List<MysqlAllViewEntity> getS00091(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00092" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //客户/客户代号
    List<MysqlAllViewEntity> getS00092(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00095" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR}," +
            "#{ITEMNAME,mode=IN,jdbcType=VARCHAR})")
    //科目/科目编号
    List<MysqlAllViewEntity> getS00095(Map<String, Object> params);

    /**
     * Mirrors getS00063 and getS00014 in reading CUSTOMERNAME as the third argument.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00096" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR}," +
            "#{CUSTOMERNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00096(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00097" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR}," +
            "#{ADMINUNITNAME,mode=IN,jdbcType=VARCHAR})")
    //归属组织
    List<MysqlAllViewEntity> getS00097(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00100" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //账簿审核人创建时间
    List<MysqlAllViewEntity> getS00100(Map<String, Object> params);

    /**
     * The result is a List even when the procedure returns a single row. When it returns no rows,
     * MyBatis hands back an empty list rather than null.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00110" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //用户登录失败维度
    List<MysqlAllViewEntity> getS00110(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00120" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //税率维度
    List<MysqlAllViewEntity> getS00120(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00130" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //用户登入维度
    List<MysqlAllViewEntity> getS00130(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00140" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //承认申请维度
    List<MysqlAllViewEntity> getS00140(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00150" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //承认金额维度
    List<MysqlAllViewEntity> getS00150(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00160" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //用户成功登陆维度
    List<MysqlAllViewEntity> getS00160(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00170" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //销货统计
    List<MysqlAllViewEntity> getS00170(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00171" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR}," +
            "#{CUSTOMERNAME,mode=IN,jdbcType=VARCHAR})")
    //客户/客户代号
    List<MysqlAllViewEntity> getS00171(Map<String, Object> params);

    /**
     * The only call that reads EMPLOYEENAME. A map built for getS00171 must also carry this key,
     * or the procedure receives null as its third argument.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00172" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR}," +
            "#{EMPLOYEENAME,mode=IN,jdbcType=VARCHAR})")
    //业务员姓名
    List<MysqlAllViewEntity> getS00172(Map<String, Object> params);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00180" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //客户应收账款
    List<MysqlAllViewEntity> getS00180(Map<String, Object> params);

    /**
     * Like every two-parameter call above, this one ignores any ITEMNAME, CUSTOMERNAME,
     * ADMINUNITNAME or EMPLOYEENAME key the map may hold.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00210" +
            "(#{start_time,mode=IN,jdbcType=VARCHAR}," +
            "#{end_time,mode=IN,jdbcType=VARCHAR})")
    //客户账款统计
    List<MysqlAllViewEntity> getS00210(Map<String, Object> params);
}
