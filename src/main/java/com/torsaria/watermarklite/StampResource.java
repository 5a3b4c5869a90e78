package com.torsaria.watermarklite;

/**
 * A stamp taken from a drawable resource.
 */
final class StampResource {
	final int resourceId;
	
	StampResource(int resourceId) {
		this.resourceId = resourceId;
	}
} // StampResource
