/*
 * Plain data holders that the ads JSON answer is mapped onto: one Tool with the rotation timing
 * and a list of Ad_slots, each with its image, link, open mode and size. The fields are public and
 * the getters only read them back. Nothing here sets defaults, so any field the answer leaves out
 * keeps Java's zero, null or 0.0.
 */
package com.bririlix.pasar.model;

import java.util.List;

/**
 * The ads answer: the rotation timing and the ad slots.
 */
public class ADModel {
    public Tool tool;
    public List<Ad_slots> ad_slots;

    public Tool getTool() {
        return tool;
    }

    public List<Ad_slots> getAd_slots() {
        return ad_slots;
    }

    /**
     * How long each slot shows and the pause between slots, both in seconds.
     */
    public static class Tool {
        public int ad_duration;
        public int ad_interval;

        public int getAd_duration() {
            return ad_duration;
        }

        public int getAd_interval() {
            return ad_interval;
        }
    }

    /**
     * One ad slot. Width and height are doubles so that their ratio keeps its fraction.
     */
    public static class Ad_slots {
        public int id;
        public int ad_id;
        public int ad_image_id;
        public String ad_image_url;
        public String ad_link;
        public int open_mode;
        public int type;
        /**
         * Kept as a double so that width over height keeps its fraction, for example 640 by 100
         * gives 6.4 where int division would give 6.
         */
        public double width;
        public double height;

        public int getId() {
            return id;
        }

        public int getAd_id() {
            return ad_id;
        }

        public int getAd_image_id() {
            return ad_image_id;
        }

        public String getAd_image_url() {
            return ad_image_url;
        }

        public String getAd_link() {
            return ad_link;
        }

        public int getOpen_mode() {
            return open_mode;
        }

        public int getType() {
            return type;
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }
    }
}
