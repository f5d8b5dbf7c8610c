/*
 * Generic encoding contract that reports failure through EncoderException.
 */
package com.garsalin.xianjisong.http.cipher;

public interface Encoder {

    Object encode(Object source) throws EncoderException;
}
