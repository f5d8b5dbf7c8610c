/*
 * Generic decoding contract that reports failure through DecoderException.
 */
package com.garsalin.xianjisong.http.cipher;

public interface Decoder {

    Object decode(Object source) throws DecoderException;
}
