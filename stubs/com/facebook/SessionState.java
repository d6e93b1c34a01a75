// Stand-in for the Facebook SDK 3.x SessionState: the one state the code reads.
package com.facebook;

public enum SessionState {
    OPENED
}
