package com.garsalin.xianjisong.base;

import java.io.Serializable;

/**
 * 可随 Intent 传递的实体基类
 */
public class BaseBean implements Serializable {
}
