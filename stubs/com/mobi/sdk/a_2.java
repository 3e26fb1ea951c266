// Stand-in for an Altamob native ad, under its obfuscated name com.mobi.sdk.a_2; the code reads nothing from it.
package com.mobi.sdk;

public class a_2 {
}
