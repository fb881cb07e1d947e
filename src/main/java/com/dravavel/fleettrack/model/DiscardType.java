/*
 * Names the reasons a position can be discarded, each with a fixed numeric code from 1 to 19 that
 * getValue returns; the code is kept apart from the ordinal, which starts at 0.
 */
package com.dravavel.fleettrack.model;

public enum DiscardType {
    NoAssignedMobile(1),
    InvalidDate(2),
    OutOfGlobe(3),
    InvalidSpeed(4),
    InvalidDistance(5),
    LowQualitySignal(6),
    Exception(7),
    DatamartCleanUp(8),
    Manual(9),
    NoAssignedDevice(10),
    NoMessageFound(11),
    InsideInhibitor(12),
    MissingPositions(13),
    InvalidDuration(14),
    InvalidTicketData(15),
    SeguimientoNoAutorizado(16),
    LowerQualitySignalOnSpeed0(17),
    DuplicatedPosition(18),
    NullGeoPoint(19);

    private final int value;

    DiscardType(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
