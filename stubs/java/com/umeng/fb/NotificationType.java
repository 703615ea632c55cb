package com.umeng.fb;

/**
 * Stand-in: how the Umeng feedback service tells of a reply.
 */
public enum NotificationType {
	AlertDialog
}
