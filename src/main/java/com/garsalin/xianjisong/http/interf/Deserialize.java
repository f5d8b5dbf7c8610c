/*
 * Contract for turning a response string into a typed Result.
 */
package com.garsalin.xianjisong.http.interf;

import com.garsalin.xianjisong.http.Bean.Result;

public interface Deserialize<T> {

    Result<T> deserializeResult(String src);
}
