/*
 * Mirrors the nested answer: a list of rows, each holding a list of elements, each holding
 * duration and duration_in_traffic. Each of these is a Duration whose value is an int. The first
 * estimate is read as getRows().get(0).getElements().get(0).getDuration().getValue(). No getter
 * checks for null or for an empty list.
 */
package com.dravavel.fleettrack.api.response;

import java.util.List;

/**
 * Google Distance Matrix answer: one row per origin, one element per destination, durations in
 * seconds.
 */
public class GetETAResponse {
    private List<Row> rows;

    public List<Row> getRows() {
        return rows;
    }

    public static class Row {
        private List<Element> elements;

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {
        private Duration duration;
        private Duration duration_in_traffic;

        public Duration getDuration() {
            return duration;
        }

        public Duration getDuration_in_traffic() {
            return duration_in_traffic;
        }
    }

    public static class Duration {
        private int value;

        public int getValue() {
            return value;
        }
    }
}
