/*
 * Calls onTokenRefresh on a fresh FirebaseTokenService after a driver login. The backend is
 * expected to receive exactly one record holding the current FirebaseInstanceId token, userId 101
 * and empleadoId 1.
 */
package com.dravavel.fleettrack.services;

import static org.junit.Assert.assertEquals;

import com.dravavel.fleettrack.AppTestSupport;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirebaseTokenServiceTest extends AppTestSupport {

    @Test
    public void aNewPushTokenReachesTheServer() throws Exception {
        loginDriver();
        // Firebase issues the token
        Robolectric.buildService(FirebaseTokenService.class).create().get().onTokenRefresh();

        waitFor(() -> backend.tokens().size() == 1);
        JsonObject token = backend.tokens().get(0);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token.get("tokenId").getAsString());
        assertEquals("101", token.get("userId").getAsString());
        assertEquals("1", token.get("empleadoId").getAsString());
    }
}
