/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent: what a share dialog
 * shares. Own code written from the caller (SdkShareActivity).
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
