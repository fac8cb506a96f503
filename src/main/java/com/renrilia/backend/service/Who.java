/*
 * Reports the current request's client address and URL details as a JSON response. onJson reads
 * eight "$http..." variables from the servant context through PropertiesConstants and copies each
 * into a named string field. The create and destroy hooks do nothing.
 */
package com.renrilia.backend.service;

import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.ServantEnv;
import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.JsonTools;

import java.util.Map;

/**
 * 获取本机的基本信息内容。
 *
 */
public class Who extends Servant.Abstract {

    @Override
    protected void onDestroy(ServiceDescription description) {

    }

    @Override
    protected void onCreate(ServiceDescription description) {

    }

    @Override
    protected int onJson(Map<String, Object> data,
                         ServantContext ctx, ServantEnv env) {

        // A variable missing from the context puts the literal string "false" into its field, not
        // an empty value or a missing key. "ip" and "realIp" come from two separate variables.
        JsonTools.setString(data, "ip", PropertiesConstants.getString(ctx,"$httpClientIp", "false"));
        JsonTools.setString(data, "realIp", PropertiesConstants.getString(ctx,"$httpClientRealIp", "false"));

        JsonTools.setString(data, "url", PropertiesConstants.getString(ctx,"$httpRequestUrl", "false"));
        JsonTools.setString(data, "urlBase", PropertiesConstants.getString(ctx,"$httpUrlBase", "false"));
        JsonTools.setString(data, "contextBase",PropertiesConstants.getString(ctx,  "$httpContextBase", "false"));

        JsonTools.setString(data, "path", PropertiesConstants.getString(ctx,"$httpPathInfo", "false"));
        JsonTools.setString(data, "uri", PropertiesConstants.getString(ctx,"$httpRequestUri", "false"));

        JsonTools.setString(data, "host", PropertiesConstants.getString(ctx,"$httpHostDomain", "false"));

        return 0;

    }

}
