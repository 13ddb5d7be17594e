// Stand-in for the share SDK's share board entry.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
