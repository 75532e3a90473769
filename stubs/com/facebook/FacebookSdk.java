// Stand-in for the Facebook SDK's FacebookSdk (Facebook login, a sign-in service).
package com.facebook;

public final class FacebookSdk {

    public static int getCallbackRequestCodeOffset() {
        // A fixed default offset with no check; the Facebook SDK throws before initialization.
        return 0xface;
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= getCallbackRequestCodeOffset() && requestCode < getCallbackRequestCodeOffset() + 100;
    }
}
