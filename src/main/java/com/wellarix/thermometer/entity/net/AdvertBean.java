/*
 * Server response whose return_data is a list of adverts, each with a position, a type, a target
 * URL and a list of image key/path pairs.
 */
package com.wellarix.thermometer.entity.net;

import java.io.Serializable;
import java.util.List;

public class AdvertBean extends BaseResponsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Inner, not static, so each Advert holds a reference to its enclosing AdvertBean and needs
     * one to be constructed.
     */
    public class Advert implements Serializable {

        public int show_position;
        public long id;
        public int form;
        public String open_url;
        public int type;
        public List<ImageUrl> display_image;

        public class ImageUrl implements Serializable {

            public String image_key;
            public String image_path;

        }
    }

    public List<Advert> return_data;
}
