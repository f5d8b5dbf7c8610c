/*
 * Payment outcome callback with separate methods for success, failure and cancel.
 */
package com.garsalin.xianjisong.payment;

public interface PayResultInterface {
    void OnPaySucceed();

    void OnPayFaild();

    void OnPayCancel();
}
