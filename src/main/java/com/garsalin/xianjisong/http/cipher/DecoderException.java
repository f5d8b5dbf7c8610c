package com.garsalin.xianjisong.http.cipher;

/**
 * Checked failure of a Decoder.
 */
public class DecoderException extends Exception {
}
