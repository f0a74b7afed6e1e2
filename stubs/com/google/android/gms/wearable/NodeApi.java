/*
 * Stand-in for Google Play services' NodeApi, in the in-process data layer of stubs/ (README).
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class NodeApi {
    public interface GetLocalNodeResult {
        Node getNode();
    }

    NodeApi() {
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        String nodeId = DataApi.device(client).nodeId;
        GetLocalNodeResult result = () -> () -> nodeId;
        return () -> result;
    }
}
