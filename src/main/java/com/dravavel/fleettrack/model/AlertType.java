/*
 * Lists the numeric alert codes as int constants and maps each to an uppercase Spanish label for
 * display. Because the codes are plain ints and not an enum, any integer can be passed to
 * description, and codes with no matching case fall through to a null result.
 */
package com.dravavel.fleettrack.model;

public class AlertType {

    /**
     * Codes run from 0 to 22 with no constant for 9 or 10; the last two use an EXPRESS prefix
     * instead of TYPE.
     */
    public static final int TYPE_INICIO_VIAJE = 0;
    public static final int TYPE_FIN_VIAJE = 1;
    public static final int TYPE_EXCESO_VELOCIDAD = 2;
    public static final int TYPE_ACELERACION_BRUSCA = 3;
    public static final int TYPE_EXCESO_MANEJO = 4;
    public static final int TYPE_FRENADA_BRUSCA = 5;
    public static final int TYPE_GIRO_BRUSCO = 6;
    public static final int TYPE_PANIC_BUTTON = 7;
    public static final int TYPE_ETA_DELAYED = 8;
    public static final int TYPE_ETA_OPTIMIZED = 11;
    public static final int TYPE_LOW_BATTERY = 12;
    public static final int TYPE_DEVICE_SHUTDOWN = 13;
    public static final int TYPE_APP_VERSION = 14;
    public static final int TYPE_GPS_DISABLED = 15;
    public static final int TYPE_TRACKER_SERVICE_RESTART = 16;
    public static final int TYPE_DETENTION = 17;
    public static final int TYPE_NO_DATA_TO_TRACK = 18;
    public static final int TYPE_DANGER_ZONE = 19;
    public static final int TYPE_GOTO = 20;
    public static final int EXPRESS_INIT_SECTION = 21;
    public static final int EXPRESS_END_SECTION = 22;

    /**
     * Codes 12 to 16 and any unknown value have no text and return null, which callers must
     * handle.
     */
    public static String description(int type) {
        // Each case returns at once, so no break statements are needed and no case falls into the
        // next.
        switch (type) {
            case TYPE_INICIO_VIAJE:
                return "INICIO DE VIAJE";
            case TYPE_FIN_VIAJE:
                return "FIN DE VIAJE";
            case TYPE_EXCESO_VELOCIDAD:
                return "EXCESO DE VELOCIDAD";
            case TYPE_ACELERACION_BRUSCA:
                return "ACELERACIÓN BRUSCA";
            case TYPE_EXCESO_MANEJO:
                return "EXCESO DE MANEJO";
            case TYPE_FRENADA_BRUSCA:
                return "FRENADA BRUSCA";
            case TYPE_GIRO_BRUSCO:
                return "GIRO BRUSCO";
            case TYPE_PANIC_BUTTON:
                return "BOTÓN DE PÁNICO";
            case TYPE_ETA_DELAYED:
                return "ETA DEMORADO";
            case TYPE_ETA_OPTIMIZED:
                return "ETA MEJORADO";
            case TYPE_DETENTION:
                return "DETENCIÓN";
            case TYPE_NO_DATA_TO_TRACK:
                return "SIN DATOS NECESARIOS PARA TRACKEAR";
            case TYPE_DANGER_ZONE:
                return "ZONA PELIGROSA";
            case TYPE_GOTO:
                return "IR A";
            case EXPRESS_INIT_SECTION:
                return "INICIO DE TRAMO";
            case EXPRESS_END_SECTION:
                return "FIN DE TRAMO";
        }

        // Reached only when no case matched the given code.
        return null;
    }
}
