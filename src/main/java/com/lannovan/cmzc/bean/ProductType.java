/*
 * Category value with id, code and name. The no-argument constructor leaves id at 0 and both
 * strings null, while the three-argument constructor sets all three fields at once.
 */
package com.lannovan.cmzc.bean;

/**
 * Product category of the market list.
 */
public class ProductType {
    private int id;
    private String code;
    private String name;

    public ProductType() {
    }

    public ProductType(int id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
