package com.common.cliplib;

/**
 * A coupon-conversion clip: the request url, the backup url used after an http failure, and the public key.
 */
public abstract class AbstractClip {
    public abstract byte[] getBytesApiUrl();

    public abstract byte[] getBackUpBytes();

    public abstract String getPubKey();
}
