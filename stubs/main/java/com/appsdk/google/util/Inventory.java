// Stand-in for the billing helper's inventory of owned purchases.
package com.appsdk.google.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    public Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
}
