/*
 * Byte-array form of Decoder, for decoding raw bytes.
 */
package com.garsalin.xianjisong.http.cipher;

public interface BinaryDecoder extends Decoder {

     byte[] decode(byte[] source) throws DecoderException;
}
