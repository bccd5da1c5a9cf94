// Stand-in for the Huawei HMS reward given by a reward video.
package com.huawei.hms.ads.reward;

public class Reward {
}
