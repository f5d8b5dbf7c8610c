/*
 * Maps a selector to a private key constant and also holds partner and seller constants.
 */
package com.garsalin.xianjisong.payment.alipay;

public class RsaValue {

    public static final int BOTPY = 1;

    /**
     * Returns the BOTPY constant when select equals BOTPY (1); any other value falls through the
     * switch and returns null, so callers must handle null.
     */
    public static String getRsaPrivate(int select) {
        String temp = null;
        switch (select) {

            case BOTPY:
                temp = BOTPY_RSA_PRIVATE;
                break;
        }

        return temp;
    }


    public static final String BOTPY_PARTNER = "";
    public static final String BOTPY_SELLER = "";

    private static final String BOTPY_RSA_PRIVATE = "";

}
