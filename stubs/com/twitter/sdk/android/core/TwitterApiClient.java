// Stand-in for Twitter Kit's API client.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

public final class TwitterApiClient {
    private final StatusesService statusesService;

    TwitterApiClient(SessionManager sessionManager) {
        statusesService = new StatusesService(sessionManager);
    }

    public StatusesService getStatusesService() {
        return statusesService;
    }
}
