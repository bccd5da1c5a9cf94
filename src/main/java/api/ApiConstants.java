/*
 * Server addresses for the network code: four are taken from NetUrlConfig and three are fixed
 * strings.
 */
package api;

import com.obtetro.coloringbynumber.net.NetUrlConfig;

public class ApiConstants {

    /**
     * TIME_URL below shares this address.
     */
    public static final String DISCOVER = NetUrlConfig.discoverUrl;

    public static final String BONUS = NetUrlConfig.bonusData;

    // Read for its "date" response header
    public static final String TIME_URL = NetUrlConfig.discoverUrl;

    /**
     * Same value as NetUrlConfig.logInUrl, kept under a report name.
     */
    public static final String reportPath = NetUrlConfig.logInUrl;

    public static final String DATA_INIT = "http://app.template.example/api/base/paintly/init";

    public static final String DATA_PATCH = "http://app.template.example/api/base/paintly/resource";

    public static final String NEWBIE_PICS = "http://api.inland.template.example/api/material/place/update";
}
