// Stand-in for the IPayNow plugin SDK's ResponseParams (the real SDK is not available here).
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
}
