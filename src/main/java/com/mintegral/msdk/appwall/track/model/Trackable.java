package com.mintegral.msdk.appwall.track.model;

/**
 *	A track entity should implement this interface
 */
public interface Trackable {
	String toJsonString();
}
