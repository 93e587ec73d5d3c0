// Stand-in for the Flexion billing SDK: ItemType.
package com.flexionmobile.sdk.billing;

public enum ItemType {
    IN_APP,
    SUBSCRIPTION
}
