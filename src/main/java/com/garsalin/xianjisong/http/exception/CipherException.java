/*
 * Checked exception for encryption and decryption failures, with or without a detail message.
 */
package com.garsalin.xianjisong.http.exception;

public class CipherException extends Exception{

    public CipherException(){}

    public CipherException(String detailMessage){super(detailMessage);}
}
