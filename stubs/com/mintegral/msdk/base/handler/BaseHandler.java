// Stand-in for the Mintegral SDK's ad handler base.
package com.mintegral.msdk.base.handler;

public abstract class BaseHandler {
}
