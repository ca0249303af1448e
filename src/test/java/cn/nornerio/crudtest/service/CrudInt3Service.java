/*
 * Spring service bean for CrudInt3 that takes all its behaviour from BaseIntServiceImpl3.
 */
package cn.nornerio.crudtest.service;

import cn.nornerio.core.service.BaseIntServiceImpl3;
import cn.nornerio.crudtest.entity.CrudInt3;

import org.springframework.stereotype.Service;

@Service
public class CrudInt3Service extends BaseIntServiceImpl3<CrudInt3> {
}
