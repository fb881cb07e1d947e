/*
 * Plain data holder for a user's token record: user and employee ids, the token string, a numeric
 * token type and the application id.
 */
package com.dravavel.fleettrack.model.entity;

import com.dravavel.fleettrack.utils.Constantes;

public class UserToken {
    private String userId;
    private String empleadoId;
    private String tokenId;
    private int tipoToken;
    private int appId;

    public UserToken(){}

    /**
     * Fills appId from Constantes.APP_ID and leaves empleadoId null. The no-argument constructor
     * leaves appId at 0 and every string null, so a token built that way carries 0 unless setAppId
     * is called.
     */
    public UserToken(String userId, int tipoToken, String tokenId){
        this.userId = userId;
        this.tipoToken = tipoToken;
        this.tokenId = tokenId;
        this.appId = Constantes.APP_ID;
    }



    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmpleadoId() {
        return empleadoId;
    }

    public void setEmpleadoId(String empleadoId) {
        this.empleadoId = empleadoId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public int getTipoToken() {
        return tipoToken;
    }

    public void setTipoToken(int tipoToken) {
        this.tipoToken = tipoToken;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
