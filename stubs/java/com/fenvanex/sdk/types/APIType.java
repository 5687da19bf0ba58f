// Stand-in for the correction SDK's key types.
package com.fenvanex.sdk.types;

public enum APIType {
    API_TYPE_AK
}
