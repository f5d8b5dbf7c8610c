/*
 * Holds supplier_list as a List of Supplier, null until set.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.List;

public class SupplierList extends Result {
    public List<Supplier> supplier_list;
}
