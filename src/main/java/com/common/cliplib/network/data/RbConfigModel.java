package com.common.cliplib.network.data;

import java.util.List;

/**
 * Rebate config: the commission proportion per commission range, and the commission ratio per
 * user level.
 */
public class RbConfigModel {
    public List<CommissionConfig> commissionconfig;
    public List<CommissionRatio> commission_ratio;

    public static class CommissionConfig {
        public float mincommission;
        public float maxcommission;
        public float proportion;
    }

    public static class CommissionRatio {
        public int level_id;
        public float commission_ratio;
    }
}
