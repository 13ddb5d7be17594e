package com.torvovex.helper.network.http;

/**
 * Asks for a random command card; num is the command type (1 to 3).
 */
public class AiFindCommandParams extends GetCommonParams {
    public String uuid;
    public int num;

    public AiFindCommandParams(String uri) {
        super(uri);
    }
}
