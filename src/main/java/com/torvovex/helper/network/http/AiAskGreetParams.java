package com.torvovex.helper.network.http;

/**
 * Asks for the chat robot's welcome line for the user's sex.
 */
public class AiAskGreetParams extends GetCommonParams {
    public String sex;

    public AiAskGreetParams(String uri) {
        super(uri);
    }
}
