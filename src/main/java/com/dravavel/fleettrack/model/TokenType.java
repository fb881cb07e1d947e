package com.dravavel.fleettrack.model;

/**
 * Kinds of token sent with a user: FirebaseType for UserToken.tipoToken, FacebookType for
 * User.idRedSocial.
 */
public enum TokenType {
    FirebaseType(1),
    FacebookType(2);

    private final int value;

    TokenType(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
