package com.garsalin.xianjisong.http.Bean;

import java.io.Serializable;

/**
 *  实体基类
 */

public class BaseModel implements Serializable {

}
