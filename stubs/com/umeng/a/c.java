// Stand-in for Umeng analytics under its other obfuscated name com.umeng.a.c: the same static calls as c_2 (which hands on to MobclickAgent).
package com.umeng.a;

public class c extends c_2 {
}
