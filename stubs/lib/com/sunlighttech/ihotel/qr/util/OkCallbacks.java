// Stand-in for OkCallbacks of the QR scanning library: the scanning Activity implements it and
// receives the decoded text.
package com.sunlighttech.ihotel.qr.util;

public interface OkCallbacks {
    void isOk(String result);
}
