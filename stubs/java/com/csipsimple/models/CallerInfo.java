package com.csipsimple.models;

import android.net.Uri;

/**
 * STAND-IN for the SIP library's caller description: the fields the app fills.
 */
public class CallerInfo {
	public boolean contactExists;
	public String name;
	public long personId;
	public Uri contactContentUri;
	public long photoId;
	public Uri photoUri;
}
