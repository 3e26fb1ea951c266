// Stand-in for the Mintegral SDK's shuffle (single rotating ad) handler of an ad unit.
package com.mintegral.msdk.appwall;

import com.mintegral.msdk.base.handler.BaseHandler;

public class ShuffleHandler extends BaseHandler {
    public ShuffleHandler(String unitId) {
    }
}
