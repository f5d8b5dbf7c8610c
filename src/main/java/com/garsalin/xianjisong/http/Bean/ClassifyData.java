/*
 * Holds a single category title; it extends nothing and has no behaviour.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 分类model
 */

public class ClassifyData {

    public String title;
}
