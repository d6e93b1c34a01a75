package com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.ALIPAY_SMS_UNI;

import android.content.Context;

public class Util
{
	
	public static final String RES_LAYOUT = "layout";
	public static final String RES_DRAWABLE = "drawable";
	public static final String RES_ID = "id";
	
    public static final String DEBUG         = "1";
    public static final String LIVE        = "0";
    /**
     * @param context 上下文
     * @param resourceName 资源名字
     * @param type 资源的类型
     * @return 资源 id :resourceID
     */
    public static int getResID(Context context, String resourceName, String type) {
        return context.getResources().getIdentifier(resourceName, type, context.getPackageName());
    }
}
