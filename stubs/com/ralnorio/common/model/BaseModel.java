// Stand-in for the Bralavo/MP ad SDK's base of its stored models.
package com.ralnorio.common.model;

public class BaseModel {
}
