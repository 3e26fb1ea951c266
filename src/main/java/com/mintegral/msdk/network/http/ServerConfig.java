/*
 * Mutable public-field holder for a token, secure flag, region, host and path.
 */
package com.mintegral.msdk.network.http;

public final class ServerConfig {

    public String token;

    public boolean secure;

    public String region;

    public String host;

    public String path;

}
