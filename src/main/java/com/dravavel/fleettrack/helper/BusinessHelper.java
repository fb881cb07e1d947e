package com.dravavel.fleettrack.helper;

import android.location.Location;

import com.dravavel.fleettrack.model.entity.User;

import java.util.UUID;

/**
 * Business calculations shared by the tracking services and the alert senders.
 */
public class BusinessHelper {

    /**
     * Unique id of an alert: the user id (when there is a user) followed by a random UUID, so the
     * server can tell repeated posts of the same alert apart from new ones.
     */
    public static String createUUID(User user) {
        String uuid = UUID.randomUUID().toString();
        if (user != null && !StringHelper.isEmpty(user.id)) {
            return user.id + "-" + uuid;
        }
        return uuid;
    }

    /**
     * @param speed speed in metres per second, as Location reports it
     * @return the speed in km/h
     */
    public static double getKmsSpeed(float speed) {
        return speed * 3.6;
    }

    /**
     * @param speed speed in metres per second
     * @return the speed in km/h, rounded to a whole number
     */
    public static int getIntSpeed(float speed) {
        return (int) Math.round(getKmsSpeed(speed));
    }

    /**
     * Seconds between two fixes (negative when current is older than previous).
     */
    public static long diffSeconds(Location previous, Location current) {
        return (current.getTime() - previous.getTime()) / 1000;
    }

    /**
     * Change of speed between two fixes in km/h: positive when accelerating, negative when
     * braking.
     */
    public static double checkAbruptManeuver(Location previous, Location current) {
        return getKmsSpeed(current.getSpeed()) - getKmsSpeed(previous.getSpeed());
    }
}
