/*
 * Holds a list of RedPackage items, with the count wrapped in the inner Num class.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class RedPackageList extends Result {
    public ArrayList<RedPackage> list;
    public Num num;

    public class Num {
        public int num;
    }
}
