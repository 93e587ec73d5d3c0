// Stand-in for the Facebook SDK: ShareContent, base of the share content models.
package com.facebook.share.model;

public abstract class ShareContent {
}
