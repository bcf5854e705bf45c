package com.ellavel.common.dao;

/**
 * A test DTO; the entity mapper fills its package-private fields by reflection.
 */
public class Row {
    String name;
    int count;
    Integer total;
    boolean flag;
}
