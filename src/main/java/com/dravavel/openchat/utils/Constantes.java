package com.dravavel.openchat.utils;

/**
 * Shared values of the chat. The server host and port are not final so a setting (or a test) can
 * point the chat at another machine, as Service.WS_URL does for the REST backend.
 */
public class Constantes {
    public static final String EMPTY = "";

    // XMPP server: every JID is user@XMPP_DOMAIN; the connection goes to XMPP_HOST:XMPP_PORT.
    public static final String XMPP_DOMAIN = "chat.example";
    public static String XMPP_HOST = "chat.example";
    public static int XMPP_PORT = 5222;
}
