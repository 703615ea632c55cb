package com.umeng.update;

/**
 * Stand-in for the Umeng update service's answer about a newer version.
 */
public class UpdateResponse {
}
