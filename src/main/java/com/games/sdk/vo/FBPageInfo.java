package com.games.sdk.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of Facebook friends and whether pages exist after and before it.
 */
public class FBPageInfo {
    public List<FriendInfo> data = new ArrayList<>();
    public boolean hasNext;
    public boolean hasPrevious;
}
