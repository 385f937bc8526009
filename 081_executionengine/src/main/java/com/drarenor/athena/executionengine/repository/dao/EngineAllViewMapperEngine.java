/*
 * Each method runs a MyBatis @Select whose text is a MySQL CALL to a stored procedure. The
 * procedure's name matches the method's once get is swapped for SP_, and one schema is written
 * into every statement, so the name resolves there whatever the connection's default database.
 * Callers pass a Map, and each #{...} placeholder reads the key of that exact, case-sensitive
 * name: lower-case start_time and end_time, plus an upper-case name filter in some methods. Each
 * key is bound as an IN statement parameter of VARCHAR type, not pasted into the call text, and
 * rows come back mapped onto MysqlAllViewEntity, as an empty list when the procedure returns none.
 */
package com.drarenor.athena.executionengine.repository.dao;

import com.drarenor.athena.executionengine.repository.EngineIBaseMapper;
import com.drarenor.athena.executionengine.repository.model.MysqlAllViewEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Select;

/**
 * @Description: 物件mapper的dao层
 */
public interface EngineAllViewMapperEngine extends EngineIBaseMapper<MysqlAllViewEntity> {


    /**
     * Two-key form used by most methods here: only start_time and end_time are read and any other
     * map entries are ignored. jdbcType=VARCHAR lets MyBatis bind a missing or null value as a
     * typed NULL instead of failing on an unknown type.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00010(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00010(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00011(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00011(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00012(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00012(Map<String,Object> paramMap);

    /**
     * Three-key form: ITEMNAME is read in addition to the time range, and a map holding itemName
     * instead supplies NULL for it. This opens the first of three item, customer and admin-unit
     * triples: S00013 to S00015, S00062 to S00064 and S00095 to S00097.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00013(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR},#{ITEMNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00013(Map<String,Object> paramMap);

    /**
     * Third key here is CUSTOMERNAME, the same key read by getS00063, getS00096 and getS00171.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00014(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR},#{CUSTOMERNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00014(Map<String,Object> paramMap);

    /**
     * Third key is ADMINUNITNAME, also read by getS00064 and getS00097.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00015(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR},#{ADMINUNITNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00015(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00020(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00020(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00030(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00030(Map<String,Object> paramMap);

    /**
     * Takes ITEMNAME, while getS00040_1 below calls its own procedure with only the time range.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00040(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR},#{ITEMNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00040(Map<String,Object> paramMap);

    /**
     * The procedure name in the annotation, not the method name, decides what runs, so renaming
     * the method alone leaves the call unchanged.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00040_1(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00040_1(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00041(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR},#{ITEMNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00041(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00050(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00050(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00060(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00060(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00061(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00061(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00062(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR},#{ITEMNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00062(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00063(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR},#{CUSTOMERNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00063(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00064(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR},#{ADMINUNITNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00064(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00070(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00070(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00072(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00072(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00080(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00080(Map<String,Object> paramMap);

    /**
     * getS00090 through getS00092 share the two-key form; a map built for a three-key method can
     * be passed unchanged, with its name entry simply unused.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00090(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00090(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00091(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00091(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00092(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00092(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00095(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR},#{ITEMNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00095(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00096(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR},#{CUSTOMERNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00096(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00097(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR},#{ADMINUNITNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00097(Map<String,Object> paramMap);

    /**
     * From here through getS00160 every method reads only start_time and end_time.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00100(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00100(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00110(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00110(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00120(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00120(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00130(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00130(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00140(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00140(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00150(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00150(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00160(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00160(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00170(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00170(Map<String,Object> paramMap);

    /**
     * Starts a pair whose third keys differ: CUSTOMERNAME here, and EMPLOYEENAME in getS00172, the
     * only method in this mapper that reads that key.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00171(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR},#{CUSTOMERNAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00171(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00172(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR},#{EMPLOYEENAME,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00172(Map<String,Object> paramMap);

    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00180(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00180(Map<String,Object> paramMap);

    /**
     * Same two-key form; like every method here it returns a List, so a caller expecting a single
     * row must take it from the list and handle the empty case.
     */
    @Select("call agiledata_modelcenter_test_migrate_from_e10.SP_S00210(#{start_time,mode=IN,jdbcType=VARCHAR},#{end_time,mode=IN,jdbcType=VARCHAR})")
    List<MysqlAllViewEntity> getS00210(Map<String,Object> paramMap);
}
