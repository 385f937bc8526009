/*
 * Exposes the inherited MyBatis-Plus ServiceImpl CRUD for WordDeviationDegree rows through its
 * mapper, adding no methods.
 */
package com.drarenor.athena.uibot.dao;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.uibot.domain.word.WordDeviationDegree;
import com.drarenor.athena.uibot.mapper.WordDeviationDegreeMapper;

import org.springframework.stereotype.Repository;

@Repository
public class WordDeviationDegreeDao extends ServiceImpl<WordDeviationDegreeMapper, WordDeviationDegree> {

}
