/*
 * Standalone entry point that runs the MyBatis generator once, refreshing PO classes, mapper
 * interfaces and mapper XML from generatorConfig.xml, using fixed packages and output folders.
 */
package com.drarenor.athena.atmc.infrastructure.utils;

import com.galritor.agile.middleware.db.mybatis.generator.JaMybatisGenerator;
import com.galritor.agile.middleware.db.mybatis.generator.JaMybatisGeneratorXmlParams;

public class MybatisGenerator {

  public static void main(String[] args) {
    // Every path is relative, so run this from the parent directory of atmc-infrastructure or the
    // config and targets are not found.
    String prePath = "atmc-infrastructure";
    String poPackage = "com.drarenor.athena.atmc.infrastructure.pojo.po";
    String mapperPackage = "com.drarenor.athena.atmc.infrastructure.mapper.auto";

    // Generated names get PO and Mapper suffixes; mapper XML is written under
    // resources/mapper/auto.
    JaMybatisGenerator.generateRefresh(
                  JaMybatisGeneratorXmlParams.builder()
                    .xmlPath(prePath + "/src/main/resources/generatorConfig.xml")
                    .pojoPackage(poPackage)
                    .pojoTargetProject("./atmc-infrastructure/src/main/java")
                    .pojoSuffix("PO")
                    .mapperXmlPackage("mapper.auto")
                    .mapperXmlTargetProject("./" + prePath + "/src/main/resources")
                    .mapperPackage(mapperPackage)
                    .mapperTargetProject("./" + prePath + "/src/main/java")
                    .mapperSuffix("Mapper")
                    .ip("203.0.113.10").port("22698").database("athena_atmc").userId("root").password("<DB_PASSWORD>")
                    .build());
  }

}
