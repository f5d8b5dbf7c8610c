/*
 * Byte-array form of Encoder, for encoding raw bytes.
 */
package com.garsalin.xianjisong.http.cipher;

public interface BinaryEncoder extends Encoder {

    byte[] encode(byte[] source) throws EncoderException;
}
