// Stand-in for the JD trade SDK's per-page extra parameters.
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
