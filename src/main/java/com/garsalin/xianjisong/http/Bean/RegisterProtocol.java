/*
 * Holds the registration agreement text in content.
 */
package com.garsalin.xianjisong.http.Bean;

public class RegisterProtocol extends Result {
    public String content;
}
