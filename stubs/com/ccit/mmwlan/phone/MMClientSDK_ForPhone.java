// Stand-in for the China Mobile MM secure-certificate client. The stand-in keeps no
// certificate, so destroying it has nothing to remove.
package com.ccit.mmwlan.phone;

import android.content.Context;

public class MMClientSDK_ForPhone {
    public static void DestorySecCert(Context context) {
    }
}
