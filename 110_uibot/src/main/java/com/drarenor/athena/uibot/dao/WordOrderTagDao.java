/*
 * Exposes the inherited MyBatis-Plus ServiceImpl CRUD for WordOrderTag rows, adding no methods.
 */
package com.drarenor.athena.uibot.dao;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.uibot.domain.word.WordOrderTag;
import com.drarenor.athena.uibot.mapper.WordOrderTagMapper;

import org.springframework.stereotype.Repository;

@Repository
public class WordOrderTagDao extends ServiceImpl<WordOrderTagMapper, WordOrderTag> {

}
