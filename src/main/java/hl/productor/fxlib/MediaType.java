package hl.productor.fxlib;

public enum MediaType {
	Unknown, Image, Video, Camera
}
