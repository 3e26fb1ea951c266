// Stand-in for the Mintegral SDK's wall handler of an ad unit (or of a web page message).
package com.mintegral.msdk.appwall;

import com.mintegral.msdk.base.handler.BaseHandler;

public class WallHandler extends BaseHandler {
    public WallHandler(String unitId) {
    }

    public WallHandler(String type, String msg) {
    }
}
