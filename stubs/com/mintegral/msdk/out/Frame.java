// Stand-in for the Mintegral SDK's native ad frame (a group of campaigns).
package com.mintegral.msdk.out;

public class Frame {
}
