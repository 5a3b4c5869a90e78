package com.torsaria.watermarklite;

/**
 * Mode of the overlay stamp
 */
enum StampMode { 
	STAMP, 				// overlay image by using a logo/icon
	CUSTOM_IMAGE,		// overlay a custom image loaded from a file
	TEXT,				// overlay a text
	QR_CODE;			// overlay a qr code
} // StampMode
