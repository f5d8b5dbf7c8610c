package com.garsalin.xianjisong.http.cipher;

/**
 * Checked failure of an Encoder.
 */
public class EncoderException extends Exception {
}
